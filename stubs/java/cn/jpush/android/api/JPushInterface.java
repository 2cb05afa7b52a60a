// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface). There is no push server here:
// the registration id is made once per install and kept in the app's preferences, and a run or
// test delivers a push with deliver(...), which sends the app's push receiver the broadcast that
// the SDK would send (message or notification received, notification opened...). Stopping push and
// the push time window are kept in the preferences too and honoured by deliver(...): nothing is
// delivered while push is stopped, and notifications outside the push time are dropped.
package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_DAYS = "push_days";
    private static final String KEY_START_HOUR = "push_start_hour";
    private static final String KEY_END_HOUR = "push_end_hour";

    /** Registers this install: the first time, makes its id and tells the push receiver. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            prefs.edit().putString(KEY_REGISTRATION_ID, id).apply();
            Bundle extras = new Bundle();
            extras.putString(EXTRA_REGISTRATION_ID, id);
            broadcast(context, ACTION_REGISTRATION_ID, extras);
        }
    }

    /** The id of this install, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void onResume(Activity activity) {
        // the SDK counts sessions for its statistics; there is no server to report them to
    }

    public static void onPause(Activity activity) {
        // see onResume
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    /**
     * Notifications are shown only on these days of the week (0 = Sunday … 6 = Saturday), from
     * startHour to endHour (0-23) inclusive.
     */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        StringBuilder days = new StringBuilder();
        if (weekDays != null) {
            for (Integer day : weekDays) {
                days.append(day);
            }
        }
        prefs(context).edit()
                .putString(KEY_DAYS, days.toString())
                .putInt(KEY_START_HOUR, startHour)
                .putInt(KEY_END_HOUR, endHour)
                .apply();
    }

    /**
     * Delivers a push to the app as the SDK would: action is one of the ACTION_* constants, extras
     * holds the EXTRA_* values (EXTRA_MESSAGE, EXTRA_EXTRA as JSON, EXTRA_NOTIFICATION_ID…).
     * Returns whether the broadcast was sent.
     */
    public static boolean deliver(Context context, String action, Bundle extras) {
        if (isPushStopped(context)) {
            return false;
        }
        if (ACTION_NOTIFICATION_RECEIVED.equals(action) && !inPushTime(context)) {
            return false;
        }
        broadcast(context, action, extras);
        return true;
    }

    private static boolean inPushTime(Context context) {
        SharedPreferences prefs = prefs(context);
        String days = prefs.getString(KEY_DAYS, null);
        if (days == null) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK) - 1;
        int hour = now.get(Calendar.HOUR_OF_DAY);
        return days.contains(String.valueOf(day))
                && hour >= prefs.getInt(KEY_START_HOUR, 0)
                && hour <= prefs.getInt(KEY_END_HOUR, 23);
    }

    private static void broadcast(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        // the SDK's broadcasts always carry extras
        intent.putExtras(extras != null ? extras : new Bundle());
        context.sendBroadcast(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
