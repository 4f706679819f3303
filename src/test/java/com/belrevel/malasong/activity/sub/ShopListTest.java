/*
 * Exercises BeginOrderActivity's shop list against the stub server. With a last known fix it loads
 * ten shops nearest first, adds the next page when scrolled to the end, and reloads page one on
 * pull and on every filter choice. The search bar suggests shop names and opens a picked shop's
 * menu. Without a fix it offers manual input through ChangeLocationActivity, loads shops around
 * the chosen place and keeps that place for later visits. `open()` sets the `activity` and `list`
 * fields the other helpers read; `fix()` and `pick()` are shared with ChangeLocationTest.
 */
package com.belrevel.malasong.activity.sub;

import static com.belrevel.malasong.AppTestSupport.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.*;

import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.model.ShopModel;
import com.quentindommerc.superlistview.SuperListview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
    private BeginOrderActivity activity;
    private SuperListview list;

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /**
     * Builds a GPS fix at the given coordinates, stamped with the current time.
     */
    static Location fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /** Opens the shop list with a last known fix near 蜀香川菜馆 (shop 1), or with none. */
    private void open(boolean located) {
        if (located) {
            shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(30.6578, 104.0658));
        }
        activity = Robolectric.buildActivity(BeginOrderActivity.class).setup().get();
        list = (SuperListview) activity.findViewById(R.id.lv_list);
    }

    private ListAdapter rows() {
        return list.getAdapter();
    }

    private ShopModel shop(int i) {
        return (ShopModel) rows().getItem(i);
    }

    /**
     * List loads answer asynchronously, so row counts are polled rather than read once.
     */
    private boolean rowsAre(final int n) throws Exception {
        return waitUntil(() -> rows().getCount() == n);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Reports the last row as shown, as the list does on a scroll, whatever the screen holds. */
    private void scrollToEnd() {
        int n = rows().getCount();
        list.onScroll(list.getList(), n - 1, 1, n);
    }

    /** Taps a suggestion. The host reports the window GONE, so a new adapter can't open the dropdown itself. */
    static void pick(AutoCompleteTextView field, int row) {
        if (!field.isPopupShowing()) {
            field.showDropDown();
        }
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow().performItemClick(row);
    }

    /** Opens a filter popup, taps a choice and checks it is marked, shown on the button and the popup gone. */
    private View choose(int button, int radio) {
        activity.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RadioButton rb = (RadioButton) popup.getContentView().findViewById(radio);
        rb.performClick();
        assertFalse(popup.isShowing());
        assertNotNull(rb.getCompoundDrawables()[2]);
        assertEquals(rb.getText(), ((TextView) activity.findViewById(button)).getText());
        return popup.getContentView();
    }

    @Test
    public void locatedListShowsNearestFirst_pagesToTheServerCount_pullReloadsFirstPage() throws Exception {
        open(true);
        assertTrue(rowsAre(10));
        assertEquals("附近的餐厅", ((TextView) activity.findViewById(R.id.tv_location)).getText().toString());
        View row = rows().getView(0, null, list.getList());
        assertEquals("蜀香川菜馆", text(row, R.id.tv_shop_name));
        assertEquals("正在营业", text(row, R.id.tv_shop_state));
        assertEquals("配送费5元", text(row, R.id.tv_shop_peisongfei));
        assertEquals("35分钟", text(row, R.id.tv_shop_time));
        // Distance is shown in metres straight from the model's string.
        assertEquals(shop(0).getDistance() + "米", text(row, R.id.tv_shop_distance));
        // Distances parse as integers and never decrease down the first page, which is what
        // nearest first means here.
        for (int i = 1; i < 10; i++) {
            assertTrue(Integer.parseInt(shop(i - 1).getDistance()) <= Integer.parseInt(shop(i).getDistance()));
        }

        scrollToEnd();
        // The second page adds three rows to the first ten, giving 13 in total.
        assertTrue(rowsAre(13));
        scrollToEnd();
        // Scrolling to the end again and idling adds nothing, so paging stops at the server's 13
        // shops.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(13, rows().getCount());

        // A pull refresh drops the extra page and reloads the first ten.
        activity.onRefresh();
        assertTrue(rowsAre(10));
        assertEquals("蜀香川菜馆", shop(0).getShop_name());
    }

    @Test
    public void eachFilterMarksItsChoiceClosesThePopupAndReloadsFromPageOne() throws Exception {
        open(true);
        assertTrue(rowsAre(10));
        scrollToEnd();
        assertTrue(rowsAre(13));

        View taste = choose(R.id.btn_taste, R.id.rb_taste_1);
        // Choosing taste 1 removes the mark from taste 0, so only one choice in a popup is marked
        // at a time.
        assertNull(((RadioButton) taste.findViewById(R.id.rb_taste_0)).getCompoundDrawables()[2]);
        assertTrue(rowsAre(4));

        choose(R.id.btn_default_order, R.id.rb_order_2);
        // With sort choice 2 the first row becomes shop 2 with a delivery fee of 3, and row 3 has
        // a fee of 6.
        assertTrue(waitUntil(() -> "2".equals(shop(0).getShop_id())));
        assertEquals("3", shop(0).getShop_addprice());
        assertEquals("6", shop(3).getShop_addprice());

        choose(R.id.btn_special_offer, R.id.rb_special_1);
        assertTrue(rowsAre(1));
        assertEquals("巴蜀人家", shop(0).getShop_name());

        // Taste 3 matches no shop, so the list reloads empty.
        choose(R.id.btn_taste, R.id.rb_taste_3);
        assertTrue(rowsAre(0));
    }

    @Test
    public void searchShowsMatchingNamesOrTheServersNoMatch_pickingOneOpensItsMenu() throws Exception {
        open(true);
        activity.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.begion_order_search).getVisibility());
        final AutoCompleteTextView seller = (AutoCompleteTextView) activity.findViewById(R.id.et_seller);
        // An unknown name makes the server answer no match, which shows as a toast rather than an
        // empty dropdown.
        seller.setText("不存在的店");
        assertTrue(waitUntil(() -> "没有找到相关餐厅".equals(ShadowToast.getTextOfLatestToast())));
        seller.setText("香");
        // Two shop names contain the character, and the dropdown opens by itself when they arrive.
        assertTrue(waitUntil(() -> seller.getAdapter() != null && seller.getAdapter().getCount() == 2));
        assertEquals("锦里串串香", seller.getAdapter().getItem(1));
        assertTrue(seller.isPopupShowing());
        pick(seller, 1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopMenuActivity.class.getName(), next.getComponent().getClassName());
        ShopModel picked = (ShopModel) next.getSerializableExtra("SHOP_MODEL");
        assertEquals("4", picked.getShop_id());
        // Shop 4 carries a delivery fee of "4" in the model handed to the menu.
        assertEquals("4", picked.getShop_addprice()); // the cart adds it to the price
        // Picking a suggestion closes the search bar and brings the normal title bar back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.begion_order).getVisibility());
    }

    @Test
    public void withoutFixManualInputPicksAPlaceThatReloadsTheListAndIsKept() throws Exception {
        open(false);
        final TextView location = (TextView) activity.findViewById(R.id.tv_location);
        // Without any fix the label reports the failure and a dialog offers manual input.
        assertTrue(waitUntil(() -> "定位失败".equals(location.getText().toString())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Manual input is asked for with `startActivityForResult`, and the intent is kept to hand
        // the result back below.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ChangeLocationActivity.class.getName(), asked.intent.getComponent().getClassName());

        ChangeLocationActivity change = Robolectric.buildActivity(ChangeLocationActivity.class, asked.intent).setup().get();
        final AutoCompleteTextView where = (AutoCompleteTextView) change.findViewById(R.id.actv_location);
        where.setText("春熙路");
        assertTrue(waitUntil(() -> where.getAdapter() != null));
        pick(where, 0);
        change.findViewById(R.id.btn_change).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Robolectric does not route the result between activities, so it is passed to the shop
        // list by hand.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        assertEquals("春熙路附近餐馆", location.getText().toString());
        // Shops now load around the chosen place, so shop 11 heads the list instead of shop 1.
        assertTrue(waitUntil(() -> rows().getCount() == 10 && "11".equals(shop(0).getShop_id())));

        // next visit, still no fix: no failure, the list loads around the kept place and the bar picks another
        open(false);
        assertTrue(waitUntil(() -> rows().getCount() == 10 && "11".equals(shop(0).getShop_id())));
        assertFalse("定位失败".equals(((TextView) activity.findViewById(R.id.tv_location)).getText().toString()));
        // The label stays clickable so the user can pick another place.
        assertTrue(activity.findViewById(R.id.tv_location).hasOnClickListeners());
    }

    @Test
    public void tappingAClosedShopToastsAndAnOpenOneOpensItsMenu() throws Exception {
        open(true);
        assertTrue(rowsAre(10));
        // Stops at the first shop whose `is_open` is "0". Without one, `closed` stays -1 and the
        // tap below has no valid row.
        int closed = -1;
        for (int i = 0; i < 10 && closed < 0; i++) {
            closed = "0".equals(shop(i).getIs_open()) ? i : -1;
        }
        list.getList().performItemClick(null, closed, 0);
        assertEquals("还未营业   无法点餐", ShadowToast.getTextOfLatestToast());
        // A closed shop only toasts, so nothing is started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Row 0 is shop 1, which the first test shows as open.
        list.getList().performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", ((ShopModel) next.getSerializableExtra("SHOP_MODEL")).getShop_id());
    }
}
