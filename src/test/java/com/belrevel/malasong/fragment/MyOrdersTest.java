/*
 * Drives the order screens end to end against a server started before each test, and shares
 * request helpers with ReservationAddressTest. Each request passes answer() as its listener and
 * then blocks in awaitReply(), so every step sees its own reply through the static reply slot.
 * login() registers a new user, saves them where the app reads the logged-in user, and can give
 * them one address; placeOrder() then orders to that address. The tests open the main screen on
 * one side-menu item and read list rows straight from the adapters.
 */
package com.belrevel.malasong.fragment;

import static com.belrevel.malasong.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.MainActivity;
import com.belrevel.malasong.activity.sub.*;
import com.belrevel.malasong.manager.HttpDataManager;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.Random;

/** My orders and an order's details. Its static helpers serve ReservationAddressTest too. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {
    /**
     * The single slot every listener from answer() writes into, so only one request may be in
     * flight at a time.
     */
    static JSONObject reply;
    /**
     * Fresh for each test instance, so each test registers a new user; %08d pads, e.g. 42 gives
     * 13600000042, always 11 digits.
     */
    private final String mobile = String.format("136%08d", new Random().nextInt(100000000));
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    static Response.Listener<JSONObject> answer() {
        // Cleared before the request goes out, so awaitReply() cannot return the previous
        // request's answer.
        reply = null;
        return o -> reply = o;
    }

    static JSONObject awaitReply() throws Exception {
        // A timeout fails the test here rather than returning null.
        assertTrue(waitUntil(() -> reply != null));
        return reply;
    }

    /** Registers the user on the server and logs them in; gives them an address (张三, 四川省 德阳市) if asked. */
    public static String login(String mobile, boolean withAddress) throws Exception {
        HttpDataManager.register("用户" + mobile, "123456", mobile, "男", "reg", answer(), null);
        String uid = awaitReply().getJSONObject("msg").getString("user_id");
        // commit() writes at once, so screens built after login() already see this user as logged
        // in.
        RuntimeEnvironment.getApplication().getSharedPreferences("malasong_user", 0).edit().putString("user_id", uid)
                .putString("user_mobile", mobile).putString("user_name", "用户" + mobile).commit();
        if (withAddress) {
            HttpDataManager.addAddr(uid, "科华北路1号", "", "", "张三", "先生", "", "", mobile, "13", "1", "四川省 德阳市",
                    "addAddr", answer(), null);
            awaitReply();
        }
        return uid;
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private String placeOrder(String menus) throws Exception {
        HttpDataManager.getAddr(uid, "getAddr", answer(), null);
        // Takes the first saved address, so the user must have been logged in with an address or
        // getJSONObject(0) throws.
        String infoId = awaitReply().getJSONArray("msg").getJSONObject(0).getString("info_id");
        HttpDataManager.addOrder(uid, "1", menus, infoId, "2030-01-01 12:00", "addOrder", answer(), null);
        return awaitReply().getJSONObject("msg").getString("order");
    }

    /** The main screen after a tap on the side menu's item (1 立即订餐, 2 我的订单, 3 预约订餐). */
    static MainActivity mainWithMenuItem(int item) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.getResideMenu().getLayoutLeftMenu().getChildAt(item).performClick();
        // Runs the work the click posted, so the chosen screen is showing when this returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void pullDown(View view) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Presses at y=10, then moves and lifts at y=400 with x fixed at 50: a 390-pixel
            // downward drag on the view.
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 50, action == MotionEvent.ACTION_DOWN ? 10 : 400, 0));
        }
    }

    @Test
    public void withoutLoginOrdersAndAddressesToastPleaseLoginAndSendNothing() throws Exception {
        ListView orders = (ListView) mainWithMenuItem(2).findViewById(R.id.lv_list_view);
        assertEquals("请登录", toast());
        // Without a user no loading dialog is shown, which together with the empty list means no
        // request went out.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, orders.getAdapter().getCount());

        RecieverAddressActivity addresses = Robolectric.buildActivity(RecieverAddressActivity.class).setup().get();
        // The address screen does show a dialog; the check only comes once it has closed.
        assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertEquals("请登录", toast());
        assertEquals(0, addresses.getListAdapter().getCount());
    }

    @Test
    public void myOrdersListTheUsersOrdersAndPullingDownReloads() throws Exception {
        uid = login(mobile, true);
        String first = placeOrder("101:2");
        MainActivity main = mainWithMenuItem(2);
        ListView list = (ListView) main.findViewById(R.id.lv_list_view);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(first, text(row, R.id.tv_order_no));
        assertTrue(text(row, R.id.tv_order_date).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        assertEquals("张三", text(row, R.id.tv_shop_name));
        // Shown prices: delivery 5.00 plus food 36.00 gives the 41.00 due.
        assertEquals("5.00", text(row, R.id.tv_add_price));
        assertEquals("36.00", text(row, R.id.tv_total_price));
        assertEquals("41.00", text(row, R.id.tv_should_price));
        assertEquals("未支付!", text(row, R.id.tv_order_status));

        View refresh = main.findViewById(R.id.refreshable_view);
        String second = placeOrder("104:1");
        pullDown(refresh);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 2));
        // The newest order comes first, so the second order is row 0.
        assertEquals(second, text(list.getAdapter().getView(0, null, list), R.id.tv_order_no));
        // the answer ended the refresh, so the next pull reloads again
        placeOrder("105:1");
        pullDown(refresh);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 3));
    }

    @Test
    public void tappingAnOrderOpensItsDetails() throws Exception {
        uid = login(mobile, true);
        placeOrder("101:2,104:3");
        MainActivity main = mainWithMenuItem(2);
        ListView list = (ListView) main.findViewById(R.id.lv_list_view);
        assertTrue(waitUntil(() -> list.getAdapter().getCount() == 1));
        String date = text(list.getAdapter().getView(0, null, list), R.id.tv_order_date);
        // The click starts the details screen by intent; the intent is taken and the screen built
        // by hand with it.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(main).getNextStartedActivity();

        View d = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get().getWindow().getDecorView();
        assertEquals(date, text(d, R.id.tv_order_date));
        // The label is the first child of the row that holds the date.
        View dateRow = (View) d.findViewById(R.id.tv_order_date).getParent();
        assertEquals("下单时间:", ((TextView) ((android.view.ViewGroup) dateRow).getChildAt(0)).getText().toString());
        assertEquals("四川省 德阳市 科华北路1号", text(d, R.id.tv_order_address));
        assertEquals("张三", text(d, R.id.tv_order_people));
        assertEquals(mobile, text(d, R.id.tv_order_phone_num));
        assertEquals("5.00", text(d, R.id.tv_add_price));
        ListView menu = (ListView) d.findViewById(R.id.lv_menu);
        assertEquals(2, menu.getAdapter().getCount());
        // Row 1 is the second entry of "101:2,104:3", bought three times.
        View rice = menu.getAdapter().getView(1, null, menu);
        assertEquals("米饭", text(rice, R.id.tv_menu_name));
        assertEquals("2", text(rice, R.id.tv_menu_price));
        assertEquals("3", text(rice, R.id.tv_buy_num));
    }
}
