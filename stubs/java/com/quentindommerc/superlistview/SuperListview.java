// Stand-in for Quentin Dommerc's SuperListview (not served by any registry), written from
// BeginOrderActivity's use: a ListView inside a support-v4 SwipeRefreshLayout, plus a small
// progress bar shown while more rows are asked for.
// Pulling down calls the refresh listener; the spinner stops when the adapter's data change or
// hideMoreProgress() is called. Whenever the list lays out or scrolls (each calls onScroll) and
// at most `numberBeforeMore` rows are left below the last visible one, the OnMoreListener is
// asked once; hideMoreProgress() lets it be asked again.
package com.quentindommerc.superlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

public class SuperListview extends FrameLayout implements AbsListView.OnScrollListener {
    private final SwipeRefreshLayout swipe;
    private final ListView list;
    private final ProgressBar moreProgress;
    private ListAdapter adapter;
    private OnMoreListener moreListener;
    private int numberBeforeMore;
    private boolean loadingMore;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            swipe.setRefreshing(false);
        }
    };

    public SuperListview(Context context) {
        this(context, null);
    }

    public SuperListview(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipe = new SwipeRefreshLayout(context);
        list = new ListView(context);
        swipe.addView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipe, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moreProgress = new ProgressBar(context);
        moreProgress.setVisibility(GONE);
        addView(moreProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        list.setOnScrollListener(this);
    }

    public ListView getList() {
        return list;
    }

    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        list.setAdapter(adapter);
    }

    public ListAdapter getAdapter() {
        return list.getAdapter();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        swipe.setOnRefreshListener(listener);
    }

    public void setRefreshingColor(int... colorResIds) {
        swipe.setColorSchemeResources(colorResIds);
    }

    public void setupMoreListener(OnMoreListener listener, int numberBeforeMore) {
        moreListener = listener;
        this.numberBeforeMore = numberBeforeMore;
    }

    public void hideMoreProgress() {
        loadingMore = false;
        moreProgress.setVisibility(GONE);
        swipe.setRefreshing(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        int lastVisible = firstVisibleItem + visibleItemCount - 1;
        if (moreListener == null || loadingMore || visibleItemCount <= 0 || totalItemCount <= 0
                || totalItemCount - 1 - lastVisible > numberBeforeMore) {
            return;
        }
        loadingMore = true;
        moreProgress.setVisibility(VISIBLE);
        moreListener.onMoreAsked(totalItemCount, numberBeforeMore, lastVisible);
    }
}
