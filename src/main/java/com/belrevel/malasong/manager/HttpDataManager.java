/*
 * Wraps the app's server calls in static methods over one Volley request queue set up by init.
 * Most calls build a query string, URL-encoding the string values, and issue a JSON GET against
 * base_url through get. updateAddr issues the same kind of GET but hands the reply over as raw
 * text, and sendSMSStr posts a signed JSON body to a separate SMS URL. Callers get the reply or
 * the error through the listeners they pass, which Volley calls on the main thread.
 */
package com.belrevel.malasong.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.belrevel.malasong.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's calls to its server, one per screen action. Every call is a GET on base_url with
 * "act" and the other parameters in the query string; the answer reaches the listener on the
 * main thread.
 */
public class HttpDataManager {

    /**
     * Null until init runs; every request method adds to it.
     */
    private static RequestQueue queue;
    private static String baseUrl;
    private static String smsUrl;
    /** Shared key of the SMS gateway, which checks the MD5 signature of each message with it. */
    private static String smsKey;

    /**
     * Must run before any request is made; BaseApplication calls it in onCreate.
     */
    public static void init(Context context) {
        queue = Volley.newRequestQueue(context);
        baseUrl = context.getString(R.string.base_url);
        smsUrl = context.getString(R.string.sms_url);
        smsKey = context.getString(R.string.sms_key);
    }

    /**
     * Encodes with form rules: a space becomes +, a colon %3A and a comma %2C. UTF-8 is a charset
     * every Java platform supports, so the declared exception does not arise with it.
     */
    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static void get(String query, Response.Listener<JSONObject> l, Response.ErrorListener e) {
        // Appends the query as given; any encoding has to happen in the caller.
        queue.add(new JsonObjectRequest(Request.Method.GET, baseUrl + "?" + query, l, e));
    }

    public static void login(String mobile, String pwd, String act,
            Response.Listener<JSONObject> l, Response.ErrorListener e) throws UnsupportedEncodingException {
        get("act=" + act + "&mobile=" + enc(mobile) + "&pwd=" + enc(pwd), l, e);
    }

    public static void register(String username, String pwd, String mobile, String sex, String act,
            Response.Listener<JSONObject> l, Response.ErrorListener e) throws UnsupportedEncodingException {
        get("act=" + act + "&username=" + enc(username) + "&pwd=" + enc(pwd) + "&mobile=" + enc(mobile)
                + "&sex=" + enc(sex), l, e);
    }

    /**
     * Sends the verification code as a text message through the SMS gateway. The request is
     * signed with md5(mobile + content + smsKey), which the gateway recomputes.
     */
    public static void sendSMSStr(String code, String mobile,
            Response.Listener<JSONObject> l, Response.ErrorListener e) throws NoSuchAlgorithmException {
        String content = "您的验证码是" + code + ",请勿泄露给他人。【麻辣送】";
        // The signature is the MD5 of mobile, message text and smsKey concatenated, read as UTF-8
        // bytes.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest((mobile + content + smsKey).getBytes(Charset.forName("UTF-8")));
        StringBuilder sign = new StringBuilder();
        // Each of the 16 digest bytes becomes two lowercase hex digits, 32 characters in all; the
        // mask turns a signed byte into 0 to 255, so byte -1 prints as ff.
        for (byte b : digest) {
            sign.append(String.format("%02x", b & 0xff));
        }
        Map<String, String> body = new HashMap<String, String>();
        body.put("mobile", mobile);
        body.put("content", content);
        body.put("sign", sign.toString());
        // Unlike the other calls, this one is a POST with a JSON body to smsUrl rather than a GET
        // on baseUrl.
        queue.add(new JsonObjectRequest(Request.Method.POST, smsUrl, new JSONObject(body), l, e));
    }

    public static void myOrder(String act, String uid,
            Response.Listener<JSONObject> l, Response.ErrorListener e) throws UnsupportedEncodingException {
        get("act=" + act + "&uid=" + enc(uid), l, e);
    }

    /**
     * Encodes the search name, so spaces and non-ASCII characters survive in the URL.
     */
    public static void searchShops(String name, String act,
            Response.Listener<JSONObject> l, Response.ErrorListener e) throws UnsupportedEncodingException {
        get("act=" + act + "&name=" + enc(name), l, e);
    }

    /**
     * Coordinates and the integer page and special values are appended as Java prints them, while
     * taste and order are encoded. For example, page 2, lng 116.3 and lat 39.9 add
     * page=2&lng=116.3&lat=39.9.
     */
    public static void getShops(String taste, int page, double lng, double lat, String order, int special,
            String act, Response.Listener<JSONObject> l, Response.ErrorListener e)
            throws UnsupportedEncodingException {
        get("act=" + act + "&taste=" + enc(taste) + "&page=" + page + "&lng=" + lng + "&lat=" + lat
                + "&order=" + enc(order) + "&special=" + special, l, e);
    }

    // Ids only, so nothing needs encoding.
    public static void shopMenus(String shopId, String act,
            Response.Listener<JSONObject> l, Response.ErrorListener e) {
        get("act=" + act + "&shop_id=" + shopId, l, e);
    }

    public static void getAddr(String uid, String act,
            Response.Listener<JSONObject> l, Response.ErrorListener e) {
        get("act=" + act + "&uid=" + uid, l, e);
    }

    public static void getArea(String act, Response.Listener<JSONObject> l, Response.ErrorListener e) {
        get("act=" + act, l, e);
    }

    /**
     * Shared query for addAddr and updateAddr: act first, then the eleven address fields, each
     * encoded; the callers append uid or id after it.
     */
    private static String address(String louhao1, String company, String depart, String name, String sex,
            String tel, String telext, String mobile, String areaId, String areaPid, String area, String act)
            throws UnsupportedEncodingException {
        return "act=" + act + "&louhao1=" + enc(louhao1) + "&company=" + enc(company) + "&depart=" + enc(depart)
                + "&name=" + enc(name) + "&sex=" + enc(sex) + "&tel=" + enc(tel) + "&telext=" + enc(telext)
                + "&mobile=" + enc(mobile) + "&area_id=" + enc(areaId) + "&area_pid=" + enc(areaPid)
                + "&area=" + enc(area);
    }

    public static void addAddr(String uid, String louhao1, String company, String depart, String name,
            String sex, String tel, String telext, String mobile, String areaId, String areaPid, String area,
            String act, Response.Listener<JSONObject> l, Response.ErrorListener e)
            throws UnsupportedEncodingException {
        get(address(louhao1, company, depart, name, sex, tel, telext, mobile, areaId, areaPid, area, act)
                + "&uid=" + enc(uid), l, e);
    }

    /**
     * Sends the same address query as addAddr but identifies the address by id instead of uid. It
     * goes out as a StringRequest, so the listener receives the body as a String rather than
     * parsed JSON.
     */
    public static void updateAddr(String infoId, String louhao1, String company, String depart, String name,
            String sex, String tel, String telext, String mobile, String areaId, String areaPid, String area,
            String act, Response.Listener<String> l, Response.ErrorListener e)
            throws UnsupportedEncodingException {
        queue.add(new StringRequest(Request.Method.GET, baseUrl + "?"
                + address(louhao1, company, depart, name, sex, tel, telext, mobile, areaId, areaPid, area, act)
                + "&id=" + enc(infoId), l, e));
    }

    /**
     * Sends both the address id and the user id, each encoded.
     */
    public static void deleteAddr(String infoId, String uid, String act,
            Response.Listener<JSONObject> l, Response.ErrorListener e) throws UnsupportedEncodingException {
        get("act=" + act + "&id=" + enc(infoId) + "&uid=" + enc(uid), l, e);
    }

    /**
     * menus is "menuId:num,menuId:num" and orderTime "yyyy-MM-dd HH:mm". The server prices the
     * order itself and answers msg {order, payid}.
     */
    public static void addOrder(String uid, String shopId, String menus, String infoId, String orderTime,
            String act, Response.Listener<JSONObject> l, Response.ErrorListener e)
            throws UnsupportedEncodingException {
        get("act=" + act + "&uid=" + enc(uid) + "&shop_id=" + enc(shopId) + "&menus=" + enc(menus)
                + "&info_id=" + enc(infoId) + "&order_time=" + enc(orderTime), l, e);
    }
}
