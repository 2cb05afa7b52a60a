/*
 * Maps a file name to a MIME type by looking up its last extension, case-insensitively, in a fixed
 * table that the static initializer fills once. Unknown names, null and names without an extension
 * get application/octet-stream.
 */
package com.fenbetor.android.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 按文件扩展名判断内容类型
 */
public class MimeTypes {
    private static final String DEFAULT_TYPE = "application/octet-stream";
    private static final Map<String, String> TYPES = new HashMap<String, String>();

    static {
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("png", "image/png");
        TYPES.put("gif", "image/gif");
        TYPES.put("bmp", "image/bmp");
        TYPES.put("webp", "image/webp");
        TYPES.put("amr", "audio/amr");
        TYPES.put("mp3", "audio/mpeg");
        TYPES.put("wav", "audio/x-wav");
        TYPES.put("mp4", "video/mp4");
        TYPES.put("3gp", "video/3gpp");
        TYPES.put("txt", "text/plain");
        TYPES.put("json", "application/json");
        TYPES.put("pdf", "application/pdf");
        TYPES.put("zip", "application/zip");
        TYPES.put("apk", "application/vnd.android.package-archive");
    }

    public static String getMimeType(String fileName) {
        if (fileName == null) {
            return DEFAULT_TYPE;
        }
        int dot = fileName.lastIndexOf('.');
        // No dot, or a dot as the last character as in "photo.", means no extension; ".png" still
        // yields image/png because a dot at index 0 is accepted.
        if (dot < 0 || dot == fileName.length() - 1) {
            return DEFAULT_TYPE;
        }
        // Only the text after the last dot counts: "a.tar.gz" looks up "gz", which is not in the
        // table; Locale.US keeps lowercasing independent of the device language.
        String type = TYPES.get(fileName.substring(dot + 1).toLowerCase(Locale.US));
        return type != null ? type : DEFAULT_TYPE;
    }
}
