/*
 * Store for user data in one SharedPreferences file, reached through a singleton shared by the
 * whole process that is created lazily. Every write opens an editor and calls commit, and every
 * read supplies a default. Missing keys therefore read as an empty string or false, as true for
 * the sound and vibration switches, and as 0 for the version code. Several method pairs are
 * aliases of one key; for example, the account and username methods both use KEY_USERNAME.
 */
package com.fenbetor.android.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户本地数据（登录账号、密码、令牌、设置等），保存在SharedPreferences中
 */
public class UserManager {
    private static final String PREFERENCE_NAME = "userManager";

    private static final String KEY_LOGGED_IN = "loggedIn";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_CURRENT_USER = "currentUser";
    private static final String KEY_PASSWORD_RESET = "passwordReset";
    private static final String KEY_INFO_CHANGED = "infoChanged";
    private static final String KEY_WX_CODE = "wxCode";
    private static final String KEY_SOUND = "soundEnabled";
    private static final String KEY_VIBRATE = "vibrateEnabled";
    private static final String KEY_VERSION_CODE = "enteredVersionCode";

    private static UserManager instance;

    private final SharedPreferences preferences;

    private UserManager(Context context) {
        // Uses the application context, so the singleton does not keep the caller's activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static UserManager getInstance(Context context) {
        // The first caller's context creates the instance, and contexts passed later are ignored.
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    private void putString(String key, String value) {
        // commit writes synchronously on the calling thread before it returns.
        preferences.edit().putString(key, value).commit();
    }

    private void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    // ---------- 登录状态 ----------

    public boolean isLoggedIn() {
        return preferences.getBoolean(KEY_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean(KEY_LOGGED_IN, loggedIn);
    }

    // ---------- 令牌 ----------

    public String getToken() {
        return preferences.getString(KEY_TOKEN, "");
    }

    public void saveToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public void setToken(String token) {
        saveToken(token);
    }

    // ---------- 登录账号与密码（账号即登录用户名） ----------

    public String getAccount() {
        return preferences.getString(KEY_USERNAME, "");
    }

    public void saveAccount(String account) {
        putString(KEY_USERNAME, account);
    }

    public void setAccount(String account) {
        saveAccount(account);
    }

    public String getUsername() {
        return getAccount();
    }

    public void saveUsername(String username) {
        saveAccount(username);
    }

    public String getPassword() {
        return preferences.getString(KEY_PASSWORD, "");
    }

    public void savePassword(String password) {
        putString(KEY_PASSWORD, password);
    }

    public void setPassword(String password) {
        savePassword(password);
    }

    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    /**
     * 记录当前会话的用户，传入""表示会话已失效
     */
    public void setCurrentUser(String user) {
        putString(KEY_CURRENT_USER, user);
    }

    // ---------- 找回密码 ----------

    public boolean isPasswordReset() {
        return preferences.getBoolean(KEY_PASSWORD_RESET, false);
    }

    public void setPasswordReset(boolean reset) {
        putBoolean(KEY_PASSWORD_RESET, reset);
    }

    // ---------- 店铺资料 ----------

    /**
     * 店铺资料修改保存过
     */
    public void setChanged(boolean changed) {
        putBoolean(KEY_INFO_CHANGED, changed);
    }

    /**
     * 店铺资料是否还需要完善（从未保存过资料）
     */
    public boolean needsCompleteInfo() {
        // Inverts the stored flag, so it returns true until setChanged(true) has been stored; on a
        // fresh install it returns true.
        return !preferences.getBoolean(KEY_INFO_CHANGED, false);
    }

    // ---------- 微信登录 ----------

    /**
     * 微信授权回调得到的code
     */
    public String getWxCode() {
        return preferences.getString(KEY_WX_CODE, "");
    }

    // ---------- 消息提醒设置 ----------

    public boolean isSoundEnabled() {
        // Defaults to true, so sound stays on until it is explicitly turned off.
        return preferences.getBoolean(KEY_SOUND, true);
    }

    public void setSoundEnabled(boolean enabled) {
        putBoolean(KEY_SOUND, enabled);
    }

    public boolean isVibrateEnabled() {
        return preferences.getBoolean(KEY_VIBRATE, true);
    }

    public void setVibrateEnabled(boolean enabled) {
        putBoolean(KEY_VIBRATE, enabled);
    }

    // ---------- 引导页版本 ----------

    /**
     * 记录已经看过引导页的版本号
     */
    public void setVersionCode(int versionCode) {
        // getEnteredVersionCode returns 0 until this is stored, so any positive version code
        // differs on first launch.
        preferences.edit().putInt(KEY_VERSION_CODE, versionCode).commit();
    }

    public int getEnteredVersionCode() {
        return preferences.getInt(KEY_VERSION_CODE, 0);
    }
}
