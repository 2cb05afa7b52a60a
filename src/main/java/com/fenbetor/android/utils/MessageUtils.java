/*
 * Reports whether the device has a connected active network, and passes request log messages to
 * DebugLogger under the fixed tag "Http".
 */
package com.fenbetor.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断与请求日志
 */
public class MessageUtils {
    private static final String TAG = "Http";

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which counts as
        // unavailable, as does a network that is still connecting.
        return info != null && info.isConnected();
    }

    public static void log(String message) {
        DebugLogger.log(TAG, message);
    }
}
