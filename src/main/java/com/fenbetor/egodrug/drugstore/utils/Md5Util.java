/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as 32 uppercase hex
 * characters; encode is a plain alias. Both checked exceptions are rethrown unchecked, since Java
 * requires every platform to provide MD5 and UTF-8.
 */
package com.fenbetor.egodrug.drugstore.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 按门店服务器的存储方式计算密码的 MD5：UTF-8 字节的 32 位大写十六进制。
 */
public class Md5Util {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null text throws NullPointerException here.
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            char[] hex = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The high nibble comes first. The mask after the arithmetic shift drops the sign
                // bits, so byte 0xA5 (-91) gives 'A' then '5'.
                hex[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encode(String text) {
        return md5(text);
    }
}
