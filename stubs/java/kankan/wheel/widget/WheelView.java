// Stand-in for the Android-wheel library's WheelView (not served by any registry), written from
// ReservationOrderFragment's and AddressAddActivity's use: a picker showing the current item in
// the middle of five rows. Dragging up or down moves it one item per row height; tapping a row
// picks that row's item. Each change of the current item, by hand or by setCurrentItem, fires
// onScrollingStarted, onChanged and onScrollingFinished (a drag: started once, a change a row,
// finished on release).
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class WheelView extends LinearLayout {
    private static final int ROWS = 5;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private boolean scrolling;
    private boolean dragged;
    private float lastY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        this.adapter = adapter;
        int count = adapter == null ? 0 : adapter.getItemsCount();
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        showRows();
    }

    public AbstractWheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Clamped to the items there are; does nothing without items. */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (index == currentItem) {
            return;
        }
        // An index out of range is clamped to the first or last item here, whereas the library's
        // wheel that is not cyclic ignores it and keeps the current item.
        boolean alone = !scrolling;
        if (alone) {
            // A direct call made while no drag is under way fires onScrollingStarted and
            // onScrollingFinished around onChanged here, unlike the library, whose setCurrentItem
            // without animation notifies only the changing listeners.
            startScrolling();
        }
        int old = currentItem;
        currentItem = index;
        showRows();
        for (OnWheelChangedListener l : new ArrayList<OnWheelChangedListener>(changingListeners)) {
            l.onChanged(this, old, index);
        }
        if (alone) {
            finishScrolling();
        }
    }

    private void startScrolling() {
        scrolling = true;
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            l.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        scrolling = false;
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }

    private void showRows() {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int row = 0; row < ROWS; row++) {
            int index = currentItem + row - ROWS / 2;
            View view = index >= 0 && index < adapter.getItemsCount()
                    ? adapter.getItem(index, null, this) : adapter.getEmptyItem(null, this);
            view.setAlpha(row == ROWS / 2 ? 1f : 0.4f);
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private float rowHeight() {
        float h = getHeight() / (float) ROWS;
        return h > 0 ? h : 40 * getResources().getDisplayMetrics().density;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return super.onTouchEvent(event);
        }
        float rowHeight = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                dragged = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                while (Math.abs(event.getY() - lastY) >= rowHeight) {
                    int step = event.getY() < lastY ? 1 : -1;
                    lastY -= step * rowHeight;
                    dragged = true;
                    if (!scrolling) {
                        startScrolling();
                    }
                    setCurrentItem(currentItem + step);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    setCurrentItem(currentItem + (int) (event.getY() / rowHeight) - ROWS / 2);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    finishScrolling();
                }
                return true;
            default:
                return true;
        }
    }
}
