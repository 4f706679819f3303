/*
 * Drives the launch flow under Robolectric and prints what each screen shows. After the start page
 * opens, two seconds of simulated main-looper time pass so anything it posted with a delay can
 * run. Each newly started activity is then built, and while it holds a ViewPager, every page is
 * shown and printed and btn_begin is tapped to go on. The walk stops at a screen without a pager,
 * or when no further activity was started.
 */
package com.belrevel.malasong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrevel.malasong.activity.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app in its host (README): StartPageActivity on, following each screen it opens and printing the screen
 * and the texts it shows. Not one of the tests (its name has no Test); run with -Dtest=AppHost.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        AppTestSupport.startServer();
        Activity screen = show(Robolectric.buildActivity(StartPageActivity.class).setup().get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(screen).getNextStartedActivity();
        while (next != null) {
            screen = show(Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
            ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
            if (pager == null) {
                break;
            }
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                pager.setCurrentItem(i, false);
                shadowOf(Looper.getMainLooper()).idle();
                for (int c = 0; c < pager.getChildCount(); c++) {
                    // ViewPager places pages side by side and scrolls to the current one, so the
                    // child whose left edge equals scrollX is the page on screen.
                    if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                        System.out.println("  page " + (i + 1) + ": " + texts(pager.getChildAt(c)));
                    }
                }
            }
            System.out.println("  tapping 开始使用");
            pager.findViewById(R.id.btn_begin).performClick();
            next = shadowOf(screen).getNextStartedActivity();
        }
    }

    private static Activity show(Activity activity) {
        // Runs queued main-thread work first, so texts set after creation are included.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("screen: " + activity.getClass().getSimpleName());
        System.out.println("  shows: " + texts(activity.getWindow().getDecorView()));
        return activity;
    }

    private static String texts(View view) {
        // Gone or invisible views drop out together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // TextViews, including buttons and edit fields, contribute bracketed text; for
            // example, a label "A" followed by a button "B" gives "[A] [B] ".
            return text.length() == 0 ? "" : "[" + text + "] ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }
}
