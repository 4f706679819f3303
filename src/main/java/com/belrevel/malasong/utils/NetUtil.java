/*
 * Gathers small static helpers: a short toast, a check for an 11-digit mobile that starts with 1
 * followed by 3 to 9, and a lookup of the ORMLite DatabaseHelper.
 */
package com.belrevel.malasong.utils;

import android.content.Context;
import android.widget.Toast;

import com.belrevel.malasong.db.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

import java.util.regex.Pattern;

public class NetUtil {
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void showToastMsg(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 大陆11位手机号
     */
    public static boolean isMobile(String mobile) {
        // Null gives false; for example "13900000301" matches, while "1390000034" has ten digits
        // and fails.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /**
     * 数据库帮助类; 在BaseActivity中取该Activity已持有的那一个, 不再另计引用
     */
    public static DatabaseHelper getHelper(Context context) {
        if (context instanceof OrmLiteBaseActivity) {
            return (DatabaseHelper) ((OrmLiteBaseActivity<?>) context).getHelper();
        }
        // This path counts a new use in OpenHelperManager, which the caller must release with
        // OpenHelperManager.releaseHelper.
        return OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }
}
