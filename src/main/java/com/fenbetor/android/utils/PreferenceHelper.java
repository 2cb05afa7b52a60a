/*
 * Reads and writes strings in one private SharedPreferences file named by preferenceName,
 * reopening that file through the stored Context on every call. getInstance creates one shared
 * helper on its first call and keeps that call's Context; later arguments are ignored. The public
 * constructor still allows separate instances, and they all use the same file.
 */
package com.fenbetor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 存储用户数据
 */
public class PreferenceHelper {
    private final String preferenceName = "appDefault";
    private static PreferenceHelper instance;

    private Context context;

    public PreferenceHelper(Context applicationContext) {
        this.context = applicationContext;
    }

    // 添加单例
    public static PreferenceHelper getInstance(Context applicationContext) {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper(applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * 获取shared中文字符串信息
     */
    public String getString2(String name) {
        SharedPreferences settings = context.getSharedPreferences(
                preferenceName, Context.MODE_PRIVATE);
        // A missing key returns the empty string, so an unset key and a stored empty value read
        // the same.
        return settings.getString(name, "");
    }

    public void putString(String name, String value) {
        SharedPreferences settings = context.getSharedPreferences(
                preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(name, value);
        // commit writes synchronously and blocks until the file is saved; its boolean result is
        // discarded.
        editor.commit();
    }

}
