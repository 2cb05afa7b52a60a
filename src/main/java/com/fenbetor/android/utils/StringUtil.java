/*
 * Tests a string for emptiness, counting whitespace-only text as empty after trim().
 */
package com.fenbetor.android.utils;

/**
 * 字符串判断
 */
public class StringUtil {

    /**
     * null、""或只有空白时为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
