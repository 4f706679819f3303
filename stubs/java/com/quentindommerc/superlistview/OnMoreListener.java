// Stand-in for SuperListview's OnMoreListener (not served by any registry): asked for more rows
// when the list has been scrolled near its end.
package com.quentindommerc.superlistview;

public interface OnMoreListener {
    void onMoreAsked(int numberOfItems, int numberBeforeMore, int currentItemPos);
}
