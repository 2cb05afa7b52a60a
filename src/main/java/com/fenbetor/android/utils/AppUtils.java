/*
 * Static helpers for app metadata and housekeeping. They read the version name from PackageManager
 * and total or clear the internal and external cache directories through recursive walks. They
 * also decide whether the app is in the background. The size and delete walks use the same null
 * and missing-directory guards, and formatSize turns a byte count into a two-decimal string with a
 * binary unit.
 */
package com.fenbetor.android.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenbetor.android.base.BaseApplication;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

/**
 * 应用信息：版本、缓存、前后台状态
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A missing versionName and a failed package lookup both give "".
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 缓存大小（内部与外部缓存目录），如"1.25MB"
     */
    public static String getCacheSize(Context context) {
        // getExternalCacheDir can return null when external storage is unavailable, and dirSize
        // counts that as 0.
        long size = dirSize(context.getCacheDir()) + dirSize(context.getExternalCacheDir());
        return formatSize(size);
    }

    /**
     * 清空内部与外部缓存目录
     */
    public static void clearCache(Context context) {
        // Only the contents are removed; both cache directories themselves remain.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * 应用是否处于后台
     */
    public static boolean isBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, and a null list falls through to the activity
        // check below.
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.processName.equals(context.getPackageName())) {
                    // The process is matched by package name. Any importance other than
                    // FOREGROUND, including VISIBLE, counts as background.
                    return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        // Used when no process entry matched: the app counts as background if there is no current
        // activity or that activity is finishing.
        Activity current = BaseApplication.getCurrentActivity();
        return current == null || current.isFinishing();
    }

    private static long dirSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        // A plain file contributes its length. An unreadable directory, whose listFiles returns
        // null, adds nothing.
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += dirSize(file);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Children are removed first because File.delete fails on a non-empty directory.
                // Failed deletes are ignored.
                deleteContents(file);
            }
            file.delete();
        }
    }

    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        // Thresholds step by 1024, e.g. 1023 gives "1023B", 1536 gives "1.50KB" and 1572864 gives
        // "1.50MB".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return format.format(size / (1024.0 * 1024)) + "MB";
        }
        return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
