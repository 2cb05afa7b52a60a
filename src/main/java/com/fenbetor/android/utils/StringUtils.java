/*
 * Static helpers for null and empty checks, mobile number validation, two-decimal money text,
 * pattern-based date parsing and formatting, and the time left until a clock time today.
 * Formatters are created for each call instead of being kept in fields, so no DateFormat or
 * DecimalFormat instance is shared between calls.
 */
package com.fenbetor.android.utils;

import android.os.Build;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串、金额与日期的常用处理
 */
public class StringUtils {
    /**
     * Eleven digits: a leading 1, a second digit from 3 to 9, then nine more digits; it is matched
     * against the trimmed input.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Tried in this order; with leniency off, "18:30" fails the first pattern and parses with the
     * second.
     */
    private static final String[] TIME_PATTERNS = {"HH:mm:ss", "HH:mm"};

    /**
     * Unlike isBlank this does not trim, so " " is not empty here.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    public static boolean isBlank(CharSequence str) {
        // Converts to String and trims, so text made only of characters up to U+0020 counts as
        // blank.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isNotBlank(CharSequence str) {
        return !isBlank(str);
    }

    /**
     * 是否为11位手机号
     */
    public static boolean isPhoneNumber(String phone) {
        return phone != null && PHONE_PATTERN.matcher(phone.trim()).matches();
    }

    /**
     * 金额，保留两位小数
     */
    public static String formatMoney(double money) {
        return twoDecimals(money);
    }

    /**
     * 价格，保留两位小数
     */
    public static String formatPrice(double price) {
        return twoDecimals(price);
    }

    /**
     * 金额合计，保留两位小数
     */
    public static String formatAmount(double amount) {
        return twoDecimals(amount);
    }

    /**
     * All three money methods share this: HALF_UP with exactly two decimals, e.g. 3.125 gives
     * "3.13" and 7 gives "7.00"; the separator comes from the default locale's symbols.
     */
    private static String twoDecimals(double value) {
        DecimalFormat format = new DecimalFormat("0.00");
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /**
     * 按格式解析日期，无法解析时返回null
     */
    public static Date parseDate(String date, String pattern) {
        if (isEmpty(date) || isEmpty(pattern)) {
            return null;
        }
        try {
            // SimpleDateFormat is lenient by default here, so out-of-range fields roll over, and
            // parse(String) can succeed without consuming trailing characters.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 按格式输出日期，日期为null时返回""
     */
    public static String formatDate(Date date, String pattern) {
        if (date == null || isEmpty(pattern)) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Despite its name, this overload parses a String into a Date.
     */
    public static Date format(String date, String pattern) {
        return parseDate(date, pattern);
    }

    public static String format(Date date, String pattern) {
        return formatDate(date, pattern);
    }

    /**
     * 距离今天某个时刻（"HH:mm"或"HH:mm:ss"）还有多少毫秒，已过去时为负数
     */
    public static long getRemainingMillis(String time) {
        if (isBlank(time)) {
            return 0;
        }
        for (String pattern : TIME_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
            // Strict parsing rejects values such as "25:00" instead of rolling them into the next
            // day.
            format.setLenient(false);
            try {
                Date parsed = format.parse(time.trim());
                Calendar timeOfDay = Calendar.getInstance();
                timeOfDay.setTime(parsed);
                Calendar target = Calendar.getInstance();
                target.set(Calendar.HOUR_OF_DAY, timeOfDay.get(Calendar.HOUR_OF_DAY));
                target.set(Calendar.MINUTE, timeOfDay.get(Calendar.MINUTE));
                target.set(Calendar.SECOND, timeOfDay.get(Calendar.SECOND));
                target.set(Calendar.MILLISECOND, 0);
                // The target keeps today's date with only the clock fields replaced; e.g. "18:30"
                // checked at 19:00 gives -1,800,000.
                return target.getTimeInMillis() - System.currentTimeMillis();
            } catch (ParseException e) {
                // 尝试下一个格式
            }
        }
        // Blank or unparseable input returns 0, the same value as a target that is exactly now.
        return 0;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
