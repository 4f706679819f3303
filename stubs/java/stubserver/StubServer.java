/*
 * Stands in for the app's own back end (base_url, context "/api"), which cannot be had here.
 * It serves the acts HttpDataManager sends, over the shop and area data in
 * stubs/resources/stubserver/ and users, addresses and orders kept in memory; the SMS gateway
 * stand-in (SmsGateway) runs on the same server under "/sms".
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static HttpServer server;

    private static final Gson GSON = new Gson();
    private final JsonArray areas = load("areas.json");
    private final JsonArray shops = load("shops.json");
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> addresses = new LinkedHashMap<String, JsonObject>();
    private final List<JsonObject> orders = new ArrayList<JsonObject>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort() + "/api");
    }

    /** Starts the server once per JVM; a port already taken is taken as the server already there. */
    public static synchronized void ensureStarted(int port) {
        if (server != null) {
            return;
        }
        try {
            start(port);
        } catch (BindException e) {
            // already listening (another run or JVM)
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/api", new StubServer());
        s.createContext("/sms", new SmsGateway());
        s.start();
        server = s;
    }

    private static JsonArray load(String name) {
        InputStream in = StubServer.class.getResourceAsStream("/stubserver/" + name);
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Query string and, for a POST, the form body, URL-decoded as UTF-8. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        String q = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        Map<String, String> p = new HashMap<String, String>();
        for (String pair : ((q == null ? "" : q) + "&" + body).split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
                        URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return p;
    }

    static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        byte[] b = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        OutputStream out = ex.getResponseBody();
        out.write(b);
        out.close();
    }

    static String answer(String code, Object msg) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("code", code);
        m.put("msg", msg);
        return GSON.toJson(m);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String act = String.valueOf(p.get("act"));
        try {
            if (act.equals("updateAddr")) {
                send(ex, 200, "text/plain", updateAddr(p));
            } else {
                send(ex, 200, "application/json", act(act, p));
            }
        } catch (RuntimeException e) {
            send(ex, 200, "application/json", answer("0", "参数错误"));
        }
    }

    private String act(String act, Map<String, String> p) {
        if (act.equals("login")) {
            String m = p.get("mobile");
            for (JsonObject u : users.values()) {
                if (u.get("user_mobile").getAsString().equals(m) || u.get("user_name").getAsString().equals(m)) {
                    return u.get("pwd").getAsString().equals(p.get("pwd"))
                            ? answer("1", publicUser(u)) : answer("0", "密码错误");
                }
            }
            return answer("0", "用户不存在");
        } else if (act.equals("reg")) {
            if (users.containsKey(p.get("mobile"))) {
                return answer("0", "该手机号已注册");
            }
            JsonObject u = new JsonObject();
            u.addProperty("user_id", String.valueOf(nextId++));
            u.addProperty("user_mobile", p.get("mobile"));
            u.addProperty("user_name", p.get("username"));
            u.addProperty("user_sex", p.get("sex"));
            u.addProperty("pwd", p.get("pwd"));
            users.put(p.get("mobile"), u);
            return answer("1", publicUser(u));
        } else if (act.equals("myOrder")) {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject o : orders) {
                if (o.get("uid").getAsString().equals(p.get("uid"))) {
                    JsonObject c = o.deepCopy();
                    c.remove("uid");
                    mine.add(0, c);
                }
            }
            return answer("1", mine);
        } else if (act.equals("searchShops")) {
            List<Map<String, String>> found = new ArrayList<Map<String, String>>();
            for (JsonElement e : shops) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("shop_name").getAsString().contains(p.get("name"))) {
                    Map<String, String> m = new LinkedHashMap<String, String>();
                    m.put("shop_id", s.get("shop_id").getAsString());
                    m.put("shop_name", s.get("shop_name").getAsString());
                    m.put("shop_addprice", s.get("shop_addprice").getAsString());
                    found.add(m);
                }
            }
            return found.isEmpty() ? answer("0", "没有找到相关餐厅") : answer("1", found);
        } else if (act.equals("getShops")) {
            return getShops(p);
        } else if (act.equals("shopMenus")) {
            JsonObject s = shop(p.get("shop_id"));
            return s == null ? answer("0", "餐厅不存在") : answer("1", menus(s));
        } else if (act.equals("getAddr")) {
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject a : addresses.values()) {
                if (a.get("uid").getAsString().equals(p.get("uid"))) {
                    JsonObject c = a.deepCopy();
                    c.remove("uid");
                    mine.add(c);
                }
            }
            return answer("1", mine);
        } else if (act.equals("getArea")) {
            return answer("1", areas);
        } else if (act.equals("addAddr")) {
            if (!users.containsKey(mobileOf(p.get("uid")))) {
                return answer("0", "请登录");
            }
            JsonObject a = new JsonObject();
            a.addProperty("info_id", String.valueOf(nextId++));
            a.addProperty("uid", p.get("uid"));
            fillAddress(a, p);
            addresses.put(a.get("info_id").getAsString(), a);
            return answer("1", "添加成功");
        } else if (act.equals("delAddr")) {
            JsonObject a = addresses.get(p.get("id"));
            if (a == null || !a.get("uid").getAsString().equals(p.get("uid"))) {
                return answer("0", "地址不存在");
            }
            addresses.remove(p.get("id"));
            return answer("1", "删除成功");
        } else if (act.equals("addOrder")) {
            return addOrder(p);
        }
        return answer("0", "未知操作");
    }

    private static JsonObject publicUser(JsonObject u) {
        JsonObject c = new JsonObject();
        for (String k : new String[] {"user_id", "user_mobile", "user_name"}) {
            c.add(k, u.get(k));
        }
        return c;
    }

    private String mobileOf(String uid) {
        for (JsonObject u : users.values()) {
            if (u.get("user_id").getAsString().equals(uid)) {
                return u.get("user_mobile").getAsString();
            }
        }
        return null;
    }

    private String updateAddr(Map<String, String> p) {
        JsonObject a = addresses.get(p.get("id"));
        if (a == null) {
            return "地址不存在";
        }
        fillAddress(a, p);
        return "修改成功";
    }

    private static void fillAddress(JsonObject a, Map<String, String> p) {
        for (String k : new String[] {"louhao1", "company", "depart", "name", "sex", "tel", "telext", "mobile", "area"}) {
            a.addProperty("info_" + k, p.get(k));
        }
        a.addProperty("info_area_id", p.get("area_id"));
        a.addProperty("info_area_allid", p.get("area_pid") + "," + p.get("area_id"));
    }

    private JsonObject shop(String id) {
        for (JsonElement e : shops) {
            if (e.getAsJsonObject().get("shop_id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The shop's menu as a flat list, each item carrying its group. */
    private static List<Map<String, String>> menus(JsonObject shop) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (JsonElement g : shop.getAsJsonArray("groups")) {
            for (JsonElement i : g.getAsJsonObject().getAsJsonArray("menus")) {
                JsonArray it = i.getAsJsonArray();
                Map<String, String> m = new LinkedHashMap<String, String>();
                m.put("menu_id", it.get(0).getAsString());
                m.put("menu_title", it.get(1).getAsString());
                m.put("menu_price", it.get(2).getAsString());
                m.put("menu_unit", it.get(3).getAsString());
                m.put("menu_group_id", g.getAsJsonObject().get("id").getAsString());
                m.put("group_name", g.getAsJsonObject().get("name").getAsString());
                list.add(m);
            }
        }
        return list;
    }

    private String getShops(Map<String, String> p) {
        String taste = p.get("taste");
        int special = Integer.parseInt(p.get("special"));
        double lng = Double.parseDouble(p.get("lng"));
        double lat = Double.parseDouble(p.get("lat"));
        final String order = p.get("order");
        int page = Integer.parseInt(p.get("page"));
        List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        for (JsonElement e : shops) {
            JsonObject s = e.getAsJsonObject();
            if ((taste.equals("0") || s.get("taste").getAsString().equals(taste))
                    && (special == 0 || s.get("special").getAsInt() == special)) {
                Map<String, String> m = new LinkedHashMap<String, String>();
                for (String k : new String[] {"shop_id", "shop_name", "shop_addprice", "is_open", "arrivedelay"}) {
                    m.put(k, s.get(k).getAsString());
                }
                m.put("distance", String.valueOf(Math.round(
                        distance(lat, lng, s.get("lat").getAsDouble(), s.get("lng").getAsDouble()))));
                found.add(m);
            }
        }
        final String key = order.equals("addprice") ? "shop_addprice" : order;
        if (found.size() > 0 && found.get(0).containsKey(key)) {
            Collections.sort(found, new Comparator<Map<String, String>>() {
                public int compare(Map<String, String> a, Map<String, String> b) {
                    return Double.compare(Double.parseDouble(a.get(key)), Double.parseDouble(b.get(key)));
                }
            });
        }
        Map<String, Object> msg = new LinkedHashMap<String, Object>();
        msg.put("count", found.size());
        int from = Math.min(found.size(), (page - 1) * PAGE_SIZE);
        msg.put("shops", found.subList(from, Math.min(found.size(), from + PAGE_SIZE)));
        return answer("1", msg);
    }

    /** Great-circle distance in metres (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private String addOrder(Map<String, String> p) {
        JsonObject shop = shop(p.get("shop_id"));
        JsonObject addr = addresses.get(p.get("info_id"));
        if (shop == null) {
            return answer("0", "餐厅不存在");
        }
        if (addr == null || !addr.get("uid").getAsString().equals(p.get("uid"))) {
            return answer("0", "请选择收货地址");
        }
        Map<String, Map<String, String>> byId = new HashMap<String, Map<String, String>>();
        for (Map<String, String> m : menus(shop)) {
            byId.put(m.get("menu_id"), m);
        }
        JsonObject menu = new JsonObject();
        BigDecimal total = BigDecimal.ZERO;
        for (String item : p.get("menus").split(",")) {
            String[] idNum = item.split(":");
            Map<String, String> m = byId.get(idNum[0]);
            int num = Integer.parseInt(idNum[1]);
            if (m == null || num <= 0) {
                return answer("0", "菜品不存在");
            }
            JsonObject line = menu.getAsJsonObject(idNum[0]);
            if (line == null) {
                line = new JsonObject();
                line.addProperty("id", idNum[0]);
                line.addProperty("num", 0);
                line.addProperty("name", m.get("menu_title"));
                line.addProperty("price", m.get("menu_price"));
                menu.add(idNum[0], line);
            }
            line.addProperty("num", line.get("num").getAsInt() + num);
            total = total.add(new BigDecimal(m.get("menu_price")).multiply(new BigDecimal(num)));
        }
        Date now = new Date();
        JsonObject o = new JsonObject();
        String id = String.valueOf(nextId++);
        o.addProperty("order_id", id);
        o.addProperty("uid", p.get("uid"));
        o.addProperty("order_state", "-2");
        for (String k : new String[] {"name", "sex", "mobile", "louhao1", "area"}) {
            o.add("order_" + k, addr.get("info_" + k));
        }
        o.addProperty("order_arrive", p.get("order_time"));
        o.addProperty("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));
        o.addProperty("order_total", total.setScale(2).toPlainString());
        o.addProperty("order_addprice", new BigDecimal(shop.get("shop_addprice").getAsString()).setScale(2).toPlainString());
        o.addProperty("order_ids", String.join("|", menu.keySet()));
        o.add("menu", menu);
        orders.add(o);
        Map<String, String> msg = new LinkedHashMap<String, String>();
        msg.put("order", id);
        msg.put("payid", new SimpleDateFormat("yyyyMMddHHmmss").format(now) + id);
        return answer("1", msg);
    }
}
