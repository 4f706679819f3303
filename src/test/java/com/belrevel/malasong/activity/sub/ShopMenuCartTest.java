/*
 * Tests the shop menu and cart screens and supplies helpers that OrderTest reuses. The menu opens
 * from a ShopModel under "SHOP_MODEL" and loads groups and dishes from the stub server. Plus and
 * minus taps change the dish counts and the totals. The cart button writes counts to the local
 * cart table: it adds to rows stored from an earlier visit and asks before clearing rows from
 * another shop, then opens ShopCarActivity. The cart screen edits the same table, and its OK
 * button opens OrderActivity unless nothing is left to order.
 */
package com.belrevel.malasong.activity.sub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrevel.malasong.AppTestSupport;
import com.belrevel.malasong.R;
import com.belrevel.malasong.base.BaseActivity;
import com.belrevel.malasong.model.ShopCarModel;
import com.belrevel.malasong.model.ShopModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShopMenuCartTest {

    @Before
    public void setUp() {
        AppTestSupport.startServer();
    }

    /** Seed shop 1 or 2 of the stub server as the shop list hands it on. */
    static ShopMenuActivity openMenu(String id) throws Exception {
        ShopModel sm = new ShopModel();
        sm.setShop_id(id);
        sm.setShop_name(id.equals("1") ? "蜀香川菜馆" : "老成都麻辣烫");
        sm.setShop_addprice(id.equals("1") ? "5" : "3");
        final ShopMenuActivity menu = Robolectric.buildActivity(ShopMenuActivity.class,
                new Intent().putExtra("SHOP_MODEL", sm)).setup().get();
        assertTrue(AppTestSupport.waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ((ListView) menu.findViewById(R.id.subListView)).getChildCount() > 0;
            }
        }));
        return menu;
    }

    /** The shown row of the list whose text view `id` reads `text`, or null. */
    static View row(Activity a, int listId, int id, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) a.findViewById(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text.equals(text(list.getChildAt(i), id))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void group(Activity menu, String name) {
        ListView groups = (ListView) menu.findViewById(R.id.listView);
        View g = row(menu, R.id.listView, R.id.tv_group_name, name);
        // Clicks the group at its adapter position, which swaps the dish list to that group.
        groups.performItemClick(g, groups.getPositionForView(g), 0);
    }

    /** Taps plus or minus of a shown dish (menu or cart) `times` times; answers its count. */
    static String tap(Activity a, String dish, int viewId, int times) {
        View r = row(a, a instanceof ShopCarActivity ? R.id.lv_shop_car_food : R.id.subListView, R.id.tv_menu_title, dish);
        for (int i = 0; i < times; i++) {
            r.findViewById(viewId).performClick();
        }
        return text(r, R.id.et_buy_number);
    }

    /** Taps the dish's group if its dishes are not shown, then plus. */
    static void choose(Activity menu, String dish, int times) {
        if (row(menu, R.id.subListView, R.id.tv_menu_title, dish) == null) {
            // Maps dishes to groups as the stub server's shop data does: rice and noodles are
            // staples, anything else is a signature dish.
            group(menu, dish.matches("米饭|担担面") ? "主食" : "招牌菜");
        }
        tap(menu, dish, R.id.iv_check_plus, times);
    }

    static String text(Object a, int id) {
        // An activity is searched from its decor view, so ids anywhere in its window are found.
        View v = a instanceof Activity ? ((Activity) a).getWindow().getDecorView() : (View) a;
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Consumes the next started intent and answers its class name relative to the package, for
        // example ".activity.sub.ShopCarActivity".
        return next == null ? null : next.getComponent().getShortClassName();
    }

    /** menu_id:buy_count of every cart row, by menu_id. */
    static String rows(BaseActivity a) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (ShopCarModel m : a.getHelper().getShopCarDao().queryBuilder().orderBy("menu_id", true).query()) {
            sb.append(' ').append(m.getMenu_id()).append(':').append(m.getBuy_count());
        }
        return sb.toString().trim();
    }

    /** Fills the cart through shop 1's menu and opens the cart screen. */
    public static ShopCarActivity cartWith(String... dishCounts) throws Exception {
        ShopMenuActivity menu = openMenu("1");
        // Arguments come in name and count pairs, so an odd count of arguments throws on the
        // missing count.
        for (int i = 0; i < dishCounts.length; i += 2) {
            choose(menu, dishCounts[i], Integer.parseInt(dishCounts[i + 1]));
        }
        menu.findViewById(R.id.btn_shop_car).performClick();
        return Robolectric.buildActivity(ShopCarActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void menuShowsGroupsAndDishes_plusMinusCountAndTotal() throws Exception {
        ShopMenuActivity menu = openMenu("1");
        assertEquals("蜀香川菜馆", text(menu, R.id.tv_shop_name));
        ListView dishes = (ListView) menu.findViewById(R.id.subListView);
        ListView groups = (ListView) menu.findViewById(R.id.listView);
        assertEquals(2, groups.getAdapter().getCount());
        // The first group is shown by default, with three signature dishes or two staples.
        assertEquals("招牌菜".equals(groups.getAdapter().getItem(0)) ? 3 : 2, dishes.getAdapter().getCount());

        group(menu, "招牌菜");
        assertEquals("2", tap(menu, "回锅肉", R.id.iv_check_plus, 2));
        group(menu, "主食");
        assertEquals(2, dishes.getAdapter().getCount());
        choose(menu, "米饭", 3);
        // Two of one dish at 26 and three rice at 2 make 5 dishes and 58.00; one rice less makes 4
        // and 56.00. The delivery fee is not included here.
        assertEquals("5道菜品: ", text(menu, R.id.tv_food_number));
        assertEquals("58.00元", text(menu, R.id.tv_food_price));
        assertEquals("2", tap(menu, "米饭", R.id.iv_check_jian, 1));
        assertEquals("4道菜品: ", text(menu, R.id.tv_food_number));
        assertEquals("56.00元", text(menu, R.id.tv_food_price));
    }

    @Test
    public void cartButtonStoresChoiceAddingToRowsThereAndOpensCart() throws Exception {
        ShopMenuActivity menu = openMenu("1");
        choose(menu, "麻婆豆腐", 2);
        menu.findViewById(R.id.btn_shop_car).performClick();
        assertEquals(".activity.sub.ShopCarActivity", started(menu));
        assertEquals("101:2", rows(menu));
        menu.findViewById(R.id.btn_shop_car).performClick();
        // Pressing the cart button again on the same menu writes the same count instead of adding
        // it twice.
        assertEquals("101:2", rows(menu));

        ShopMenuActivity again = openMenu("1");
        choose(again, "麻婆豆腐", 1);
        choose(again, "水煮鱼", 1);
        again.findViewById(R.id.btn_shop_car).performClick();
        // A fresh menu's counts are added to the stored rows: 2 + 1 gives 101:3, and a new dish
        // adds its own row.
        assertEquals("101:3 103:1", rows(again));
    }

    @Test
    public void cartOfAnotherShopAsksToClearFirst() throws Exception {
        cartWith("回锅肉", "1");
        ShopMenuActivity other = openMenu("2");
        choose(other, "担担面", 1);
        // Choosing and then removing the dish leaves nothing chosen, so the cart opens with no
        // question and keeps shop 1's row.
        tap(other, "担担面", R.id.iv_check_jian, 1);
        other.findViewById(R.id.btn_shop_car).performClick();
        assertEquals(".activity.sub.ShopCarActivity", started(other));
        assertEquals("102:1", rows(other));

        choose(other, "担担面", 1);
        other.findViewById(R.id.btn_shop_car).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你选择的菜品和购物车中不是来自同一家餐厅，是否清除购物车", shadowOf(dialog).getMessage().toString());
        // The negative answer keeps the other shop's cart and opens nothing.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(other));
        assertEquals("102:1", rows(other));

        other.findViewById(R.id.btn_shop_car).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive answer clears the old rows before storing the new shop's dish.
        assertEquals("205:1", rows(other));
        assertEquals(".activity.sub.ShopCarActivity", started(other));
    }

    @Test
    public void cartListsDishes_plusMinusUpdateTableAndTotal_zeroRowsGoneNextVisit_okOpensOrder() throws Exception {
        ShopCarActivity car = cartWith("麻婆豆腐", "2", "回锅肉", "1");
        assertEquals("蜀香川菜馆", text(car, R.id.tv_shop_name_));
        assertEquals("5", text(car, R.id.tv_add_price));
        // The cart total includes the fee: 2 × 18 + 26 + 5 = 67.00; after the taps, 3 × 18 + 5 =
        // 59.00.
        assertEquals("67.00元", text(car, R.id.tv_food_car_price));
        assertEquals("3", tap(car, "麻婆豆腐", R.id.iv_check_plus, 1));
        assertEquals("0", tap(car, "回锅肉", R.id.iv_check_jian, 2));
        assertEquals("59.00元", text(car, R.id.tv_food_car_price));
        // A row brought to zero stays in the table during the visit and is gone once the cart is
        // opened again.
        assertEquals("101:3 102:0", rows(car));

        ShopCarActivity next = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        assertEquals("101:3", rows(next));
        assertEquals(1, ((ListView) next.findViewById(R.id.lv_shop_car_food)).getAdapter().getCount());
        next.findViewById(R.id.btn_shop_car_ok).performClick();
        assertEquals(".activity.sub.OrderActivity", started(next));
    }

    @Test
    public void okWithNothingToOrderToastsCartEmpty() throws Exception {
        // Built with no intent on an empty table, so OK has nothing to order.
        ShopCarActivity empty = Robolectric.buildActivity(ShopCarActivity.class).setup().get();
        empty.findViewById(R.id.btn_shop_car_ok).performClick();
        assertEquals("购物车为空!", ShadowToast.getTextOfLatestToast());
        assertNull(started(empty));

        // every row brought down to 0 on this visit
        ShopCarActivity car = cartWith("米饭", "1");
        tap(car, "米饭", R.id.iv_check_jian, 2);
        // Clears the earlier toast, so the assertion below sees one raised by this tap.
        ShadowToast.reset();
        car.findViewById(R.id.btn_shop_car_ok).performClick();
        assertEquals("购物车为空!", ShadowToast.getTextOfLatestToast());
        assertNull(started(car));
    }
}
