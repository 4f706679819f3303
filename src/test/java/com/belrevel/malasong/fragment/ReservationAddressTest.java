/*
 * Covers the reservation screen and the receiver address screens, reusing MyOrdersTest's static
 * helpers for login, replies, toasts and text. Screens started by intent are built by hand from
 * getNextStartedActivity(), and each result is handed back with receiveResult(), since one
 * screen's result is not delivered to another here. The reservation test checks that the begin
 * button asks for date, time and address in that order, and that the order placed afterwards
 * carries them. The address tests walk the form's checks one field at a time, then cover editing
 * and deleting through the long-press menu. Reservation state is static and is cleared after each
 * test.
 */
package com.belrevel.malasong.fragment;

import static com.belrevel.malasong.fragment.MyOrdersTest.*;
import static com.belrevel.malasong.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.MainActivity;
import com.belrevel.malasong.activity.sub.*;
import com.belrevel.malasong.manager.HttpDataManager;
import com.belrevel.malasong.model.*;

import kankan.wheel.widget.WheelView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;

import org.json.JSONObject;

/** Reservation, and the receiver address list, new address, edit and delete. */
@RunWith(RobolectricTestRunner.class)
public class ReservationAddressTest {
    /**
     * Numbers start with 135, apart from MyOrdersTest's 136 ones; %08d keeps them at 11 digits.
     */
    private final String mobile = String.format("135%08d", new Random().nextInt(100000000));
    private String uid;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** The reservation is kept in static fields; later tests start without one. */
    @After
    public void tearDown() {
        ReservationOrderFragment.TIME = "";
        ReservationOrderFragment.AM = null;
    }

    /** Taps the time field, picks tomorrow in the date picker and hands it back; returns that date. */
    private static String pickDate(MainActivity main) {
        main.findViewById(R.id.tv_send_befor_time).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // The picker is built from the intent the main screen started.
        OrderDatePickerActivity picker = Robolectric.buildActivity(OrderDatePickerActivity.class, request).setup().get();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) picker.findViewById(R.id.dp_order_date)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
        picker.findViewById(R.id.btn_date_ok).performClick();
        // Carries the picker's result code and data back to the main screen by hand.
        shadowOf(main).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // %tF formats the date as year-month-day with padded month and day; Locale.US keeps the
        // digits ASCII.
        return String.format(Locale.US, "%tF", c);
    }

    private static WheelView wheel(int id) {
        // Looks only in the newest alert dialog, so it must be called after the tap that opens the
        // wheel dialog.
        return (WheelView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
    }

    /** An address screen once its requests have been answered. */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Requires the screen to show a dialog while loading; it returns once that dialog has
        // closed.
        assertTrue(waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        return activity;
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void reservationAsksForDateTimeAndAddressInTurnAndTheOrderTakesThem() throws Exception {
        uid = login(mobile, true);
        MainActivity main = mainWithMenuItem(3);
        View m = main.getWindow().getDecorView();
        View begin = main.findViewById(R.id.btn_begin_order);
        begin.performClick();
        assertEquals("请选择配送日期", toast());
        String date = pickDate(main);
        assertEquals(date, text(m, R.id.tv_send_befor_time));
        begin.performClick();
        assertEquals("请选择配送时间", toast());
        main.findViewById(R.id.tv_send_befor_time).performClick();
        // Each wheel change rewrites the time field at once, so hour 12 with the minute left alone
        // reads 12:00.
        wheel(R.id.wv_time_h).setCurrentItem(12);
        assertEquals(date + " 12:00", text(m, R.id.tv_send_befor_time));
        begin.performClick();
        assertEquals("请选择配送地址", toast());
        // Minute 30 then hour 20 gives 20:30.
        wheel(R.id.wv_time_m).setCurrentItem(30);
        wheel(R.id.wv_time_h).setCurrentItem(20);
        assertEquals(date + " 20:30", text(m, R.id.tv_send_befor_time));
        // None of the begin taps that failed a check started a screen; pickDate already took the
        // picker's intent.
        assertNull(shadowOf(main).getNextStartedActivity());

        main.findViewById(R.id.ll_recvier_info_container).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        RecieverAddressActivity list = open(RecieverAddressActivity.class, request);
        assertTrue(waitUntil(() -> list.getListAdapter().getCount() == 1));
        // Tapping the only address finishes the list with that address as its result.
        shadowOf(list.getListView()).performItemClick(0);
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("张三", text(m, R.id.tv_address_name));
        assertEquals("四川省 德阳市 科华北路1号", text(m, R.id.tv_address_info));
        begin.performClick();
        // With date, time and address set, the next tap opens the ordering screen.
        assertEquals(BeginOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the order sent later carries them
        ShopCarActivity car = ShopMenuCartTest.cartWith("米饭", "1");
        car.findViewById(R.id.btn_shop_car_ok).performClick();
        OrderActivity order = Robolectric.buildActivity(OrderActivity.class, shadowOf(car).getNextStartedActivity()).setup().get();
        assertEquals(date + " 20:30", text(order.getWindow().getDecorView(), R.id.tv_order_time));
        order.findViewById(R.id.btn_submit_order).performClick();
        // Submitting sends the order and closes the screen once the server answers.
        assertTrue(waitUntil(() -> order.isFinishing()));
        HttpDataManager.myOrder("myOrder", uid, answer(), null);
        // The user's only order is row 0 of the reply.
        JSONObject sent = awaitReply().getJSONArray("msg").getJSONObject(0);
        assertEquals(date + " 20:30", sent.getString("order_arrive"));
        // Area and detail are stored apart and joined here with one space.
        assertEquals("四川省 德阳市 科华北路1号", sent.getString("order_area") + " " + sent.getString("order_louhao1"));
    }

    @Test
    public void newAddressNeedsEachFieldThenIsListedAndTappingItReturnsIt() throws Exception {
        uid = login(mobile, false);
        RecieverAddressActivity list = open(RecieverAddressActivity.class, null);
        list.findViewById(R.id.btn_new_address).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        AddressAddActivity form = open(AddressAddActivity.class, request);
        View ok = form.findViewById(R.id.btn_add_address_ok);
        // The checks run in a fixed order and each stops at the first empty or bad field, so every
        // tap shows the next message.
        ok.performClick();
        assertEquals("请输入联系人", toast());
        type(form, R.id.et_reicever_name, "王五");
        ok.performClick();
        assertEquals("请输入联系人电话", toast());
        type(form, R.id.et_reicever_phonenum, "1234567");
        ok.performClick();
        assertEquals("请输入正确的手机号", toast());
        type(form, R.id.et_reicever_phonenum, mobile);
        ok.performClick();
        assertEquals("请输入详细地址", toast());
        type(form, R.id.et_address_detail, "人民南路8号");
        ok.performClick();
        assertEquals("请选择区域", toast());
        HttpDataManager.getAddr(uid, "getAddr", answer(), null);
        // None of the failed attempts saved an address.
        assertEquals(0, awaitReply().getJSONArray("msg").length());

        TextView area = (TextView) form.findViewById(R.id.tv_address_area);
        area.performClick();
        // Opening the area picker fills the field with the wheels' starting choice at once.
        assertEquals("重庆市 重庆市", area.getText().toString());
        wheel(R.id.wv_city1).setCurrentItem(0);
        // Province wheel item 0 and city wheel item 2 give 四川省 德阳市.
        wheel(R.id.wv_city2).setCurrentItem(2);
        assertEquals("四川省 德阳市", area.getText().toString());
        ok.performClick();
        assertTrue(waitUntil(() -> form.isFinishing()));
        // The saved form's result makes the list reload, giving one row.
        shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertTrue(waitUntil(() -> list.getListAdapter().getCount() == 1));
        View row = list.getListAdapter().getView(0, null, list.getListView());
        assertEquals("王五", text(row, R.id.tv_reciver_name));
        assertEquals(mobile, text(row, R.id.tv_phonenum));
        assertEquals("四川省 德阳市 人民南路8号", text(row, R.id.tv_address_info));

        shadowOf(list.getListView()).performItemClick(0);
        // A tap on a row closes the list and returns that row's address.
        assertTrue(list.isFinishing());
        AddressModel picked = (AddressModel) shadowOf(list).getResultIntent().getSerializableExtra("ADDRESS");
        // The area ids come back joined by a comma.
        assertEquals("1,13", picked.getInfo_area_allid());
    }

    @Test
    public void longPressOffersEditWhichOpensFilledInAndSaves_andDeleteWhichRemoves() throws Exception {
        uid = login(mobile, true);
        RecieverAddressActivity list = open(RecieverAddressActivity.class, null);
        ListView lv = list.getListView();
        assertTrue(waitUntil(() -> lv.getChildCount() == 1));
        // Context menu item 0 edits the row and item 1 deletes it.
        lv.getChildAt(0).showContextMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent request = shadowOf(list).getNextStartedActivity();
        AddressAddActivity form = open(AddressAddActivity.class, request);
        View f = form.getWindow().getDecorView();
        assertEquals("编辑收货信息", text(f, R.id.tv_title_name));
        assertEquals("张三", text(f, R.id.et_reicever_name));
        assertEquals(mobile, text(f, R.id.et_reicever_phonenum));
        assertEquals("科华北路1号", text(f, R.id.et_address_detail));
        // The area is filled later than the text fields, so the test waits for it.
        assertTrue(waitUntil(() -> "四川省 德阳市".equals(text(f, R.id.tv_address_area))));
        f.findViewById(R.id.tv_address_area).performClick();
        WheelView city = wheel(R.id.wv_city2);
        // The city wheel opens on the saved city, matching the second word of the area text.
        assertEquals(text(f, R.id.tv_address_area).split(" ")[1],
                text(city.getViewAdapter().getItem(city.getCurrentItem(), null, city), R.id.text));
        // Item 2 in this province is the same city, so the area stays as it was.
        city.setCurrentItem(2);
        type(form, R.id.et_reicever_name, "张三丰");
        form.findViewById(R.id.btn_add_address_ok).performClick();
        assertTrue(waitUntil(() -> form.isFinishing()));
        shadowOf(list).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The list reloads after the edit, so the new name only shows up after a wait.
        assertTrue(waitUntil(() -> "张三丰".equals(text(lv.getAdapter().getView(0, null, lv), R.id.tv_reciver_name))));
        assertEquals("四川省 德阳市 科华北路1号", text(lv.getAdapter().getView(0, null, lv), R.id.tv_address_info));

        lv.getChildAt(0).showContextMenu();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(waitUntil(() -> lv.getAdapter().getCount() == 0));
        assertEquals("删除成功", toast());

        // a saved province the area list lacks leaves the area to be picked anew
        AddressModel stale = (AddressModel) request.getSerializableExtra("ADDRESS");
        // The edit intent's address is reused with area ids the area list does not hold.
        stale.setInfo_area_allid("99,100");
        // A bare intent carrying just the address opens the form in edit mode.
        AddressAddActivity staleForm = open(AddressAddActivity.class, new Intent().putExtra("ADDRESS", stale));
        assertEquals("", text(staleForm.getWindow().getDecorView(), R.id.tv_address_area));
    }
}
