/*
 * Returns a fixed path for camera output. The file sits in the external cache directory, or in the
 * internal cache when getExternalCacheDir returns null, and the directory is created if it is
 * missing. Every call yields the same file name, so each capture lands on the previous one.
 */
package com.fenbetor.egodrug.drugstore.util;

import android.content.Context;

import com.fenbetor.android.utils.ContextHolder;

import java.io.File;

/**
 * 相机应用拍照的写入位置：请相机保存到此文件，
 * 再从中读回结果。
 */
public class CameraHelper {
    private static final String CAMERA_FILE = "camera_photo.jpg";

    public static String getCameraPath() {
        Context context = ContextHolder.getContext();
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, CAMERA_FILE).getAbsolutePath();
    }
}
