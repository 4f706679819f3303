/*
 * Keeps one shared list of activities so several screens can be closed at once. pushActivity adds
 * an activity unless it is already listed, popActivity removes it, and popAllActivityExceptOne
 * finishes and drops each listed activity whose class is not cls.
 */
package com.belrevel.malasong.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity, 用于一次关闭多个页面
 */
public class ScreenManager {
    private static ScreenManager instance;
    private List<Activity> activityStack = new ArrayList<Activity>();

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            instance = new ScreenManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    public void popActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * 关闭除cls以外的所有Activity
     */
    public void popAllActivityExceptOne(Class<?> cls) {
        // Iterates over a copy because the loop removes from activityStack, and removing from the
        // live list while iterating it would throw ConcurrentModificationException.
        for (Activity activity : new ArrayList<Activity>(activityStack)) {
            // Exact class match, so a subclass of cls is still finished.
            if (!activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }
}
