/*
 * Wraps a list in a vertical LinearLayout and sees touches before its children do. A press while
 * the list shows its top records downY, and a later move or release more than 60 dp lower sets
 * refreshing, shows the header and calls onRefresh. Later pulls are ignored until finishRefreshing
 * clears the flag and hides the header.
 */
package com.belrevel.malasong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新: 列表在顶部时向下拉动超过一定距离即回调onRefresh, 直到finishRefreshing才可再次刷新
 */
public class PullToRefreshView extends LinearLayout {
    /** 触发刷新的下拉距离(dp) */
    private static final int PULL_DISTANCE_DP = 60;

    private PullToRefreshListener mListener;
    private TextView header;
    private boolean refreshing = false;
    /** 按下时的y坐标, 按下时列表不在顶部则为-1 */
    private float downY = -1;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Added in the constructor, before any children inflated from the layout, so it sits above
        // the list.
        header = new TextView(context);
        header.setText("正在刷新...");
        header.setGravity(Gravity.CENTER);
        header.setVisibility(View.GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * @param id 区分不同页面的下拉刷新
     */
    public void setOnRefreshListener(PullToRefreshListener listener, int id) {
        mListener = listener;
    }

    public void finishRefreshing() {
        refreshing = false;
        header.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // -1 marks a press that began below the top, so that gesture can never trigger.
                downY = isListAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Converts dp to pixels; for example, density 2 makes the threshold 120 px.
                float distance = PULL_DISTANCE_DP * getResources().getDisplayMetrics().density;
                if (downY >= 0 && !refreshing && mListener != null && ev.getY() - downY > distance) {
                    refreshing = true;
                    // Cleared so the remaining moves of this gesture do not fire again.
                    downY = -1;
                    header.setVisibility(View.VISIBLE);
                    mListener.onRefresh();
                }
                break;
            default:
                break;
        }
        // Always passes the event on, so the list still scrolls during a pull.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isListAtTop() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AbsListView) {
                AbsListView list = (AbsListView) getChildAt(i);
                // An empty list counts as at the top, and so does a layout with no AbsListView
                // child.
                return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                        && list.getChildAt(0).getTop() >= list.getPaddingTop());
            }
        }
        return true;
    }

    public interface PullToRefreshListener {
        void onRefresh();
    }
}
