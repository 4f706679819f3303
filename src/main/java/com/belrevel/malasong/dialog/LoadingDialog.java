/*
 * Keeps at most one progress dialog: show closes the previous one before opening a new, cancelable
 * one, and dismiss can be called any number of times.
 */
package com.belrevel.malasong.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中提示框
 */
public class LoadingDialog {
    private ProgressDialog dialog;

    public void show(Context context) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        dialog.setCancelable(true);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
