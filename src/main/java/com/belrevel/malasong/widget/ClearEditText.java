/*
 * Shows an icon at the end of a text field while it holds text, and empties the field when that
 * icon is tapped. setUpClearIcon, run from the constructor, fixes the icon and installs a
 * TextWatcher that adds or removes it on each edit. clearIfIconTouched, run first in onTouchEvent,
 * hit-tests the release point. Both helpers take any TextView, which lets
 * AutoCompleteClearEditText reuse them.
 */
package com.belrevel.malasong.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框: 有内容时右侧显示清除图标, 点击图标清空内容
 */
public class ClearEditText extends EditText {

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpClearIcon(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearIfIconTouched(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 右侧图标: 布局中未指定时用系统的清除图标; 随内容显示或隐藏
     */
    static void setUpClearIcon(final TextView textView) {
        Drawable[] drawables = textView.getCompoundDrawables();
        // Index 2 is the right-hand drawable, as given in the layout.
        Drawable icon = drawables[2];
        if (icon == null) {
            icon = textView.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        }
        final Drawable clearIcon = icon;
        // setCompoundDrawables draws with the drawable's own bounds, so without these the icon
        // would have zero size and the hit test would use zero width.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showClearIcon(textView, s.length() > 0 ? clearIcon : null);
            }
        });
        // Matches the icon to text already present, since the watcher only reacts to later edits.
        showClearIcon(textView, textView.length() > 0 ? clearIcon : null);
    }

    private static void showClearIcon(TextView textView, Drawable icon) {
        Drawable[] drawables = textView.getCompoundDrawables();
        textView.setCompoundDrawables(drawables[0], drawables[1], icon, drawables[3]);
    }

    /**
     * 手指在清除图标上抬起时清空内容
     */
    static boolean clearIfIconTouched(TextView textView, MotionEvent event) {
        Drawable icon = textView.getCompoundDrawables()[2];
        // The icon is present only while text exists. For example, width 400, right padding 16 and
        // an icon 48 wide give a hit zone of x >= 336; clearing then fires the watcher, which
        // hides the icon.
        if (icon != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= textView.getWidth() - textView.getPaddingRight() - icon.getBounds().width()) {
            textView.setText("");
            return true;
        }
        return false;
    }
}
