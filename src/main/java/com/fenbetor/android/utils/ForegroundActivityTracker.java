/*
 * Singleton that remembers the activity most recently passed to onResume. It holds the activity
 * through a WeakReference, so a destroyed screen can still be garbage collected, and each call
 * replaces the previous reference.
 */
package com.fenbetor.android.utils;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录处于前台的界面
 */
public class ForegroundActivityTracker {
    private static ForegroundActivityTracker instance;

    private WeakReference<Activity> foreground;

    public static synchronized ForegroundActivityTracker getInstance() {
        if (instance == null) {
            instance = new ForegroundActivityTracker();
        }
        return instance;
    }

    /**
     * 界面回到前台时调用
     */
    public void onResume(Activity activity) {
        foreground = new WeakReference<Activity>(activity);
    }
}
