/*
 * Process-wide singleton that keeps open activities in insertion order; the last one added counts
 * as the current screen. Every method locks the instance. getActivities returns a copy, so callers
 * can loop over it and finish activities while entries are added or removed.
 */
package com.fenbetor.android.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开着的界面栈，最后加入的是当前界面
 */
public class AppActivityManager {
    private static AppActivityManager instance;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // Null and repeated activities are ignored, so adding an activity again keeps its original
        // position.
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 栈顶的界面，没有时返回null
     */
    public synchronized Activity getCurrentActivity() {
        // Returns null when no activity is registered.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /**
     * 当前打开着的全部界面（副本）
     */
    public synchronized List<Activity> getActivities() {
        return new ArrayList<Activity>(activities);
    }
}
