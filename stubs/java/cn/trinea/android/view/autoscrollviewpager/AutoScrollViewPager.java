// Stand-in for Trinea's AutoScrollViewPager (not served by any registry): GuidActivity only
// inflates it and sets an adapter, so it is a plain support-v4 ViewPager paged by hand.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AutoScrollViewPager extends ViewPager {

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
