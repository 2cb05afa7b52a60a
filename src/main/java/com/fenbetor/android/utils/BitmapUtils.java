/*
 * Shrinks an image with ImageCompressor, using maxSize for both bounds and JPEG quality 80. It
 * writes the bytes to a "compressed" folder under the app cache directory and returns the new
 * file's absolute path.
 */
package com.fenbetor.android.utils;

import android.content.Context;

import com.fenbetor.android.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图处理
 */
public class BitmapUtils {
    private static final int QUALITY = 80;

    /**
     * 压缩图片到最大边长maxSize以内，生成新的JPEG文件并返回其路径
     */
    public static String compressImage(String path, int maxSize) throws IOException {
        // If the image cannot be decoded, compress returns the raw file bytes, which are still
        // written under a .jpg name.
        byte[] data = ImageCompressor.compress(path, maxSize, maxSize, QUALITY);
        Context context = BaseApplication.getAppContext();
        File dir = new File(context.getCacheDir(), "compressed");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        // Only an extension after the first character is stripped, so a name like ".nomedia" stays
        // whole.
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // For example, "/sdcard/DCIM/photo.png" with maxSize 800 becomes "photo_800.jpg". The same
        // source and size overwrite the earlier output.
        File out = new File(dir, name + "_" + maxSize + ".jpg");
        FileOutputStream stream = new FileOutputStream(out);
        try {
            stream.write(data);
        } finally {
            stream.close();
        }
        return out.getAbsolutePath();
    }
}
