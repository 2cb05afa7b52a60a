/*
 * Writes debug-level Logcat messages only when AppConfig reports a debug build. String.valueOf
 * turns a null message into the text "null".
 */
package com.fenbetor.android.utils;

import android.util.Log;

import com.fenbetor.android.base.AppConfig;

/**
 * 只在可调试构建中输出的日志
 */
public class DebugLogger {

    public static void log(String tag, String message) {
        if (AppConfig.AppSettings.isDebug()) {
            Log.d(tag, String.valueOf(message));
        }
    }
}
