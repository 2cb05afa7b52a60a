/*
 * Opens the system wireless settings screen from the application context, and falls back to the
 * general settings screen when no activity handles the wireless action.
 */
package com.fenbetor.android.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.fenbetor.android.base.BaseApplication;

/**
 * 网络相关操作
 */
public class NetworkUtils {

    /**
     * 打开系统的网络设置
     */
    public static void openNetworkSettings() {
        Context context = BaseApplication.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK is required because an application context, not an Activity, starts these
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent fallback = new Intent(Settings.ACTION_SETTINGS);
            fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(fallback);
        }
    }
}
