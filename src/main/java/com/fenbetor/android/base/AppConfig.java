/*
 * Holds request state shared across the process in static fields and builds full request addresses
 * from the configured server root. resolveUrl passes absolute addresses through unchanged and
 * sends relative ones to getAbsoluteUrl, which trims one slash on each side of the join and
 * ensures a "?" is present. The two header helpers only write to Logcat. The loading helpers
 * forward to whichever BaseActivity BaseApplication reports as current. AppSettings derives header
 * values from the application context and from current, which must be set before relative
 * addresses resolve against the server.
 */
package com.fenbetor.android.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.util.Log;

import com.fenbetor.android.config.BaseConfig;

import java.util.Map;

/**
 * 全局请求配置：当前令牌、地址拼接、请求头与调试日志
 */
public class AppConfig {
    private static final String TAG = "AppConfig";

    /**
     * 当前登录令牌，随请求头Authorization发送，响应头中带回新值时更新
     */
    public static String token;

    /**
     * 应用的配置（服务器地址、版本），由BaseApplication在启动时设置
     */
    public static BaseConfig current;

    /**
     * 把相对地址拼接到服务器根地址上，结果带有查询串起始符"?"，调用方可以直接追加"&k=v"；
     * 绝对地址（http/https开头）原样返回
     */
    public static String resolveUrl(String url) {
        // A null address becomes empty, so it resolves to the server root followed by "/?".
        if (url == null) {
            url = "";
        }
        // Only these two prefixes count as absolute, and such addresses come back without any "?"
        // added.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return url;
        }
        return getAbsoluteUrl(url);
    }

    /**
     * 相对地址对应的完整地址，带有查询串起始符"?"
     */
    public static String getAbsoluteUrl(String path) {
        // With no config or no base URL the result is root-relative, such as "/user/info?".
        String base = current != null ? current.getBaseUrl() : "";
        if (base == null) {
            base = "";
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        if (path == null) {
            path = "";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        String url = base + "/" + path;
        // An address that already has a query is kept as is, so "list?page=1" gets no second "?".
        return url.contains("?") ? url : url + "?";
    }

    /**
     * 调试模式下打印响应头
     */
    public static void logHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            Log.d(TAG, "response header " + entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * 调试模式下打印将要发送的请求头
     */
    public static void putHeaders(Map<String, String> headers) {
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            Log.d(TAG, "request header " + entry.getKey() + ": " + entry.getValue());
        }
    }

    /**
     * 在当前界面上显示加载框
     */
    public static void showLoading(String message) {
        // Does nothing when no activity is tracked or when the current one is not a BaseActivity.
        Activity activity = BaseApplication.getCurrentActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading(message);
        }
    }

    /**
     * 关闭当前界面上的加载框
     */
    public static void dismissLoading() {
        Activity activity = BaseApplication.getCurrentActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).dismissLoading();
        }
    }

    /**
     * 请求头中的客户端信息
     */
    public static class AppSettings {
        private static final String APP_HEADER_KEY = "AppId";

        /**
         * 应用是否为可调试的构建
         */
        public static boolean isDebug() {
            // Returns false while the application context is still unset, which is the case until
            // BaseApplication.onCreate runs.
            Context context = BaseApplication.getAppContext();
            return context != null
                    && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        public static String getAppHeaderKey() {
            return APP_HEADER_KEY;
        }

        /**
         * 应用标识：包名
         */
        public static String getAppHeaderValue() {
            Context context = BaseApplication.getAppContext();
            return context != null ? context.getPackageName() : "";
        }

        public static String getDeviceId() {
            Context context = BaseApplication.getAppContext();
            String id = null;
            if (context != null) {
                // A null ANDROID_ID is reported as an empty string.
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return id != null ? id : "";
        }

        public static String getAppVersion() {
            return current != null ? current.getVersionName() : "";
        }

        /**
         * 请求是否带授权令牌
         */
        public static boolean isTokenEnabled() {
            return true;
        }
    }
}
