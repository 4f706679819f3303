// Stand-in for the ResideMenu library (not served by any registry), written from MainActivity's
// use: a side menu put under the activity's content. Opening shows the menu and shrinks the
// content aside; a tap on the shrunk content or a menu call closes it; a sideways swipe opens it.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {
    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();
        void closeMenu();
    }

    private final LinearLayout[] menus = new LinearLayout[2];
    private final ScrollView[] scrolls = new ScrollView[2];
    private final boolean[] swipeDisabled = new boolean[2];
    private final List<View> ignoredViews = new ArrayList<View>();
    private Activity activity;
    private View content;
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened;
    private boolean inWindowDispatch;
    private boolean eatGesture;
    private float downX, downY;

    public ResideMenu(Context context) {
        super(context);
        int menuWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.65f);
        for (int d = 0; d < 2; d++) {
            menus[d] = new LinearLayout(context);
            menus[d].setOrientation(LinearLayout.VERTICAL);
            menus[d].setGravity(Gravity.CENTER_VERTICAL);
            scrolls[d] = new ScrollView(context);
            scrolls[d].setFillViewport(true);
            scrolls[d].addView(menus[d], new ScrollView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            scrolls[d].setVisibility(GONE);
            addView(scrolls[d], new LayoutParams(menuWidth, ViewGroup.LayoutParams.MATCH_PARENT,
                    d == DIRECTION_LEFT ? Gravity.LEFT : Gravity.RIGHT));
        }
    }

    public LinearLayout getLayoutLeftMenu() {
        return menus[DIRECTION_LEFT];
    }

    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    /** Moves the activity's content view into this menu, which takes its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        // The content is taken from android.R.id.content here, whereas the library takes the first
        // child of the window's decor view and puts itself in its place.
        ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        content = root.getChildAt(0);
        root.removeView(content);
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener listener) {
        menuListener = listener;
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        menus[direction].addView(item);
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public void openMenu(int direction) {
        // The menu is shown and the content is scaled and shifted at once, with no animation,
        // unlike the library, which animates opening and closing.
        scrolls[direction].setVisibility(VISIBLE);
        scrolls[1 - direction].setVisibility(GONE);
        if (content != null) {
            int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            content.setScaleX(scaleValue);
            content.setScaleY(scaleValue);
            content.setTranslationX((direction == DIRECTION_LEFT ? 1 : -1) * w * 0.6f);
        }
        boolean was = opened;
        opened = true;
        if (!was && menuListener != null) menuListener.openMenu();
    }

    public void closeMenu() {
        scrolls[0].setVisibility(GONE);
        scrolls[1].setVisibility(GONE);
        if (content != null) {
            content.setScaleX(1f);
            content.setScaleY(1f);
            content.setTranslationX(0f);
        }
        boolean was = opened;
        opened = false;
        if (was && menuListener != null) menuListener.closeMenu();
    }

    /**
     * Called by the activity with each touch: a tap on the shrunk content closes the menu, a
     * sideways swipe opens one; every other event goes on to the activity's window.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inWindowDispatch || activity == null) {
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            eatGesture = false;
            downX = ev.getX();
            downY = ev.getY();
            activity.onUserInteraction();
            if (opened && onContent(ev)) {
                closeMenu();
                eatGesture = true;
            }
        } else if (action == MotionEvent.ACTION_MOVE && !opened && !eatGesture) {
            float dx = ev.getX() - downX;
            int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
            if (Math.abs(dx) > 3 * ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    && Math.abs(dx) > 2 * Math.abs(ev.getY() - downY)
                    && !swipeDisabled[direction] && !onIgnoredView()) {
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                toWindow(cancel);
                cancel.recycle();
                openMenu(direction);
                eatGesture = true;
            }
        }
        if (eatGesture) {
            return true;
        }
        return toWindow(ev) || activity.onTouchEvent(ev);
    }

    private boolean toWindow(MotionEvent ev) {
        inWindowDispatch = true;
        try {
            return activity.getWindow().superDispatchTouchEvent(ev);
        } finally {
            inWindowDispatch = false;
        }
    }

    private boolean onContent(MotionEvent ev) {
        Rect r = new Rect();
        content.getHitRect(r);
        int[] at = new int[2];
        getLocationInWindow(at);
        return r.contains((int) ev.getX() - at[0], (int) ev.getY() - at[1]);
    }

    private boolean onIgnoredView() {
        Rect r = new Rect();
        for (View v : ignoredViews) {
            if (v.getGlobalVisibleRect(r) && r.contains((int) downX, (int) downY)) {
                return true;
            }
        }
        return false;
    }
}
