/*
 * Drives the launch path under Robolectric. The splash screen hands over after a two-second delay:
 * to the guide on first start and to MainActivity on a later start in the same test. The guide's
 * button on its last page opens MainActivity and finishes the guide. The side menu of MainActivity
 * swaps the tagged content fragment and the title bar text, and two simple screens are checked
 * only for having inflated a layout. `splashThen()` is shared by the first test, and
 * `ViewGroupItems` gathers the menu entries the second test taps by index.
 */
package com.belrevel.malasong.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.belrevel.malasong.R;
import com.belrevel.malasong.activity.sub.BeginOrderActivity;
import com.belrevel.malasong.activity.sub.YouhuiActivity;
import com.belrevel.malasong.fragment.HomeFragment;
import com.belrevel.malasong.fragment.OrderFragment;
import com.belrevel.malasong.fragment.ReservationOrderFragment;
import com.special.ResideMenu.ResideMenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /**
     * Builds the splash screen, runs its delayed handover and answers the intent it started, so
     * callers can read which screen comes next.
     */
    private Intent splashThen() {
        StartPageActivity splash = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        // Robolectric's main looper does not advance on its own. Moving its clock 2000 ms runs the
        // splash's delayed task; a shorter wait leaves the splash open and no started intent to
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartShowsGuideWhoseLastPageOpensMain_secondStartGoesToMain() {
        Intent next = splashThen();
        assertEquals(GuidActivity.class.getName(), next.getComponent().getClassName());

        // Builds the guide from the splash's own intent, as the real handover would.
        GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pager);
        // Four pages, so index 3 passed below is the last one.
        assertEquals(4, pager.getAdapter().getCount());
        // Passing false jumps straight to the page without a scroll animation that would need
        // further looper time.
        pager.setCurrentItem(3, false);
        // Idling lets the pager create and attach the last page; until then the button below is
        // not in the view tree and the lookup answers null.
        shadowOf(Looper.getMainLooper()).idle();
        View begin = pager.findViewById(R.id.btn_begin);
        begin.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // A second splash in the same test skips the guide, so the tap on the guide's button must
        // have recorded that the first start is done.
        assertEquals(MainActivity.class.getName(), splashThen().getComponent().getClassName());
    }

    @Test
    public void sideMenuItemsSwapFragmentsAndTitles() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = (TextView) main.findViewById(R.id.tv_title);
        // Opens the side menu first, so that its items are laid out and `isShown()` can tell open
        // from closed.
        main.findViewById(R.id.iv_title_bar_left).performClick();
        // Entries come back in layout order: 0 returns to the home fragment, 1 and 2 swap in the
        // order fragments, 3 and 4 only retitle.
        ViewGroupItems items = new ViewGroupItems(main);
        assertEquals(5, items.count);
        assertTrue(items.get(0).isShown());

        items.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each menu choice replaces the content under the tag "fragment", so looking up that tag
        // tells which screen is active.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof OrderFragment);
        assertEquals("我的订单", title.getText().toString());
        // Choosing an order screen closes the menu, which is why the menu is reopened before the
        // next choice.
        assertTrue(!items.get(0).isShown());

        main.findViewById(R.id.iv_title_bar_left).performClick();
        items.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ReservationOrderFragment);
        assertEquals("预约订餐", title.getText().toString());

        main.findViewById(R.id.iv_title_bar_left).performClick();
        items.get(3).performClick();
        // Entries 3 and 4 change the title but leave the menu open (entry 0 is still shown).
        // Entries 4 and 0 are therefore tapped without reopening it.
        assertEquals("礼品兑换", title.getText().toString());
        assertTrue(items.get(0).isShown());
        items.get(4).performClick();
        assertEquals("邀请好友", title.getText().toString());

        items.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("fragment") instanceof HomeFragment);
        assertEquals("立即订餐", title.getText().toString());

        // Seeds the static reservation time so the test can see that the home fragment's order-now
        // button clears it before opening the shop list.
        ReservationOrderFragment.TIME = "2026-12-18 12:00";
        main.findViewById(R.id.btn_order_now).performClick();
        assertEquals("", ReservationOrderFragment.TIME);
        assertEquals(BeginOrderActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void plainScreensOpenWithTheirLayouts() {
        YouhuiActivity youhui = Robolectric.buildActivity(YouhuiActivity.class).setup().get();
        // The content root having a child shows that `setContentView` inflated the screen's
        // layout.
        assertTrue(((android.view.ViewGroup) youhui.findViewById(android.R.id.content)).getChildCount() > 0);
        LocationActivity location = Robolectric.buildActivity(LocationActivity.class).setup().get();
        assertTrue(((android.view.ViewGroup) location.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    /** The menu items in the order MainActivity adds them. */
    static class ViewGroupItems {
        /**
         * Filled once by the constructor; `get` indexes it directly, so an index past `count`
         * throws.
         */
        final java.util.List<ResideMenuItem> list = new java.util.ArrayList<ResideMenuItem>();
        final int count;

        ViewGroupItems(MainActivity main) {
            // Walks the left menu depth first, so entries come out in the order their views sit in
            // the layout.
            collect(main.getResideMenu().getLayoutLeftMenu());
            count = list.size();
        }

        /**
         * Tests for `ResideMenuItem` before `ViewGroup`, so an item is collected whole and its own
         * child views are never walked or counted.
         */
        private void collect(View v) {
            if (v instanceof ResideMenuItem) {
                list.add((ResideMenuItem) v);
            } else if (v instanceof android.view.ViewGroup) {
                android.view.ViewGroup g = (android.view.ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    collect(g.getChildAt(i));
                }
            }
        }

        ResideMenuItem get(int i) {
            return list.get(i);
        }
    }
}
