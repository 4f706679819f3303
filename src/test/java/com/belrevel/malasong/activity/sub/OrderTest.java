/*
 * Covers placing an order from a cart built by ShopMenuCartTest's helpers. The cart's OK button
 * opens OrderActivity. An address comes back from RecieverAddressActivity as an activity result.
 * Submitting sends the order, empties the local cart table and makes MainActivity's list show it
 * as unpaid. OrderActivity reads the static address and time of ReservationOrderFragment, so
 * `setUp` clears them before each test. Users are registered fresh on the stub server through
 * MyOrdersTest.login, and direct server calls use one RequestFuture as both success and error
 * listener.
 */
package com.belrevel.malasong.activity.sub;

import static com.belrevel.malasong.activity.sub.ShopMenuCartTest.cartWith;
import static com.belrevel.malasong.activity.sub.ShopMenuCartTest.rows;
import static com.belrevel.malasong.activity.sub.ShopMenuCartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.android.volley.toolbox.RequestFuture;
import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.MainActivity;
import com.belrevel.malasong.fragment.MyOrdersTest;
import com.belrevel.malasong.fragment.ReservationOrderFragment;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.AddressModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    /**
     * Added to the time so two numbers made within the same 10 ms still differ.
     */
    private static int seq;

    /** Waits for a server answer. */
    static JSONObject get(final RequestFuture<JSONObject> f) throws Exception {
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return f.isDone();
            }
        }));
        return f.get();
    }

    @Before
    public void setUp() {
        AppTestSupport.startServer();
        // These statics outlive a test, so an address or time left by one test would otherwise
        // feed the next test's order screen.
        ReservationOrderFragment.AM = null;
        ReservationOrderFragment.TIME = "";
    }

    /** Registers a new user on the server and logs it in; answers its user_id. */
    private static String login() throws Exception {
        // Builds an 11-digit number from "139" and eight digits of the time in tens of
        // milliseconds plus `seq`. For example, 1700000000000 ms gives 170000000000, which modulo
        // 100000000 is 0 and pads to "13900000000".
        return MyOrdersTest.login(String.format("139%08d", (System.currentTimeMillis() / 10 + seq++) % 100000000), false);
    }

    private static OrderActivity orderFromCart() throws Exception {
        ShopCarActivity car = cartWith("麻婆豆腐", "2", "米饭", "1");
        car.findViewById(R.id.btn_shop_car_ok).performClick();
        // Opens the order screen with the intent the cart's OK button started.
        return Robolectric.buildActivity(OrderActivity.class, shadowOf(car).getNextStartedActivity()).setup().get();
    }

    @Test
    public void sendingEmptiesCartAndMainShowsTheUnpaidOrder() throws Exception {
        String uid = login();
        RequestFuture<JSONObject> addr = RequestFuture.newFuture();
        HttpDataManager.addAddr(uid, "3栋101", "", "", "张三", "1", "", "", "13912345678", "2", "1", "锦江区",
                "addAddr", addr, addr);
        // Code "1" is the server's success answer, so the user now has exactly one address to pick
        // from.
        assertEquals("1", get(addr).getString("code"));
        // Main is built before the order is sent, so the wait below sees its existing list gain
        // the new row.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        final OrderActivity order = orderFromCart();
        // 43.00 is consistent with ShopMenuCartTest's totals: 2 × 18 + 1 × 2 for the dishes plus
        // shop 1's delivery fee of 5.
        assertEquals("蜀香川菜馆 5元 43.00元", text(order, R.id.tv_shop_name) + " " + text(order, R.id.tv_add_price)
                + " " + text(order, R.id.tv_total_price));
        assertEquals(2, ((ListView) order.findViewById(R.id.lv_order_menu)).getAdapter().getCount());

        // the address is picked from the user's addresses
        order.findViewById(R.id.ll_order_address).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(order).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        final RecieverAddressActivity picker =
                Robolectric.buildActivity(RecieverAddressActivity.class, pick.intent).setup().get();
        // The picker loads addresses from the server, so the wait lasts until the one address
        // added above is shown.
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return picker.getListView().getChildCount() == 1;
            }
        }));
        picker.getListView().performItemClick(picker.getListView().getChildAt(0), 0, 0);
        // Robolectric does not pass a finished activity's result back by itself, so the picker's
        // result is handed to the order screen here.
        shadowOf(order).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertTrue(text(order, R.id.tv_order_address).contains("张三"));

        order.findViewById(R.id.btn_submit_order).performClick();
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.lv_list_view);
                return list != null && list.getChildCount() == 1;
            }
        }));
        assertTrue(order.isFinishing());
        // An empty string means no rows are left in the cart table after sending.
        assertEquals("", rows(order));
        View row = ((ListView) main.findViewById(R.id.lv_list_view)).getChildAt(0);
        assertEquals("未支付! 43.00", text(row, R.id.tv_order_status) + " " + text(row, R.id.tv_should_price));
    }

    @Test
    public void withoutLoginOrAddressSendingToastsAndSendsNothing() throws Exception {
        // a reservation hands on its address and time
        AddressModel am = new AddressModel();
        am.setInfo_id("1");
        am.setInfo_name("李四");
        ReservationOrderFragment.AM = am;
        // A reservation hands on its time and address through these statics, and the order screen
        // shows both.
        ReservationOrderFragment.TIME = "2030-01-02 12:00";
        OrderActivity order = orderFromCart();
        assertEquals("2030-01-02 12:00", text(order, R.id.tv_order_time));
        assertTrue(text(order, R.id.tv_order_address).contains("李四"));
        order.findViewById(R.id.btn_submit_order).performClick();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
        // The rows are unchanged after the refused send, so the cart is kept for a later attempt.
        assertEquals("101:2 104:1", rows(order));

        String uid = login();
        ReservationOrderFragment.AM = null;
        // Built without a cart intent and with the static address cleared, so only the missing
        // address stops the send.
        OrderActivity noAddress = Robolectric.buildActivity(OrderActivity.class).setup().get();
        noAddress.findViewById(R.id.btn_submit_order).performClick();
        assertEquals("请选择收货地址", ShadowToast.getTextOfLatestToast());
        assertFalse(noAddress.isFinishing());
        RequestFuture<JSONObject> mine = RequestFuture.newFuture();
        HttpDataManager.myOrder("myOrder", uid, mine, mine);
        // An empty order list for the new user shows that neither refused send reached the server.
        assertEquals(0, get(mine).getJSONArray("msg").length());
    }
}
