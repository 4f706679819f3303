/*
 * ListView subclass that adds no behaviour; its three constructors only forward to the matching
 * ListView constructors.
 */
package com.belrevel.malasong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ShopMenuListView extends ListView {
    /**
     * Layout inflation calls the Context plus AttributeSet constructor for views declared in XML.
     */
    public ShopMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShopMenuListView(Context context) {
        super(context);
    }
}
