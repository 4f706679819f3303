/*
 * Adds the clear icon of ClearEditText to an AutoCompleteTextView by calling its static helpers
 * from the constructor and from onTouchEvent.
 */
package com.belrevel.malasong.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

/**
 * 带清除图标的自动完成输入框, 行为同ClearEditText
 */
public class AutoCompleteClearEditText extends AutoCompleteTextView {

    public AutoCompleteClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        ClearEditText.setUpClearIcon(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap on the icon is consumed here, so super.onTouchEvent never sees it.
        if (ClearEditText.clearIfIconTouched(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }
}
