/*
 * Gives each subclass the OrmLite database helper through getHelper and records the activity with
 * ScreenManager, pushing it after creation and popping it before destruction.
 */
package com.belrevel.malasong.base;

import android.os.Bundle;

import com.belrevel.malasong.db.DatabaseHelper;
import com.belrevel.malasong.manager.ScreenManager;
import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;

/**
 * 带数据库的Activity, 创建时入栈, 销毁时出栈
 */
public class BaseActivity extends OrmLiteBaseActivity<DatabaseHelper> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScreenManager.getScreenManager().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Popped before super.onDestroy, which is where OrmLiteBaseActivity releases the helper.
        ScreenManager.getScreenManager().popActivity(this);
        super.onDestroy();
    }
}
