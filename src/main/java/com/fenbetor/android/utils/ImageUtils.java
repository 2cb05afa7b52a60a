/*
 * Shrinks an image through ImageCompressor, with maxSize as both bounds and quality 80. It saves
 * the result as a new JPEG in the app's external files subfolder dirName and returns the absolute
 * path. Internal files storage is used when external storage is unavailable.
 */
package com.fenbetor.android.utils;

import android.content.Context;

import com.fenbetor.android.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件处理
 */
public class ImageUtils {
    private static final int QUALITY = 80;

    /**
     * 把图片压缩到最大边长maxSize以内，存到应用目录dirName下，返回新文件的路径
     */
    public static String compressPath(String path, String dirName, int maxSize) throws IOException {
        byte[] data = ImageCompressor.compress(path, maxSize, maxSize, QUALITY);
        File dir = outputDir(dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // Named by the current time in milliseconds, so two calls within the same millisecond
        // write to the same file.
        File out = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }
        return out.getAbsolutePath();
    }

    private static File outputDir(String dirName) {
        Context context = BaseApplication.getAppContext();
        // getExternalFilesDir returns null when shared storage is unavailable, which triggers the
        // internal fallback.
        File dir = context.getExternalFilesDir(dirName);
        return dir != null ? dir : new File(context.getFilesDir(), dirName);
    }
}
