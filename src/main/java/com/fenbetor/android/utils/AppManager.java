/*
 * Singleton for closing screens: it asks AppActivityManager for its open activities and finishes
 * each one except a chosen activity.
 */
package com.fenbetor.android.utils;

import android.app.Activity;

import com.fenbetor.android.manager.AppActivityManager;

/**
 * 界面管理
 */
public class AppManager {
    private static AppManager instance;

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /**
     * 关闭除keep以外的所有界面
     */
    public void clearActivities(Activity keep) {
        // The loop runs over a copy, so finish callbacks that remove entries from the manager do
        // not disturb it.
        for (Activity activity : AppActivityManager.getInstance().getActivities()) {
            // Compares by identity: a null keep finishes every activity, and activities already
            // finishing are skipped.
            if (activity != keep && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
