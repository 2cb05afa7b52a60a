package com.fenbetor.egodrug.drugstore.util;

import android.content.Context;

import com.fenbetor.android.utils.ContextHolder;

import java.io.File;

/**
 * Where a photo taken with the camera app is written: the camera is asked to save into this file,
 * and the result is read back from it.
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
