/*
 * Counts whole days between two Dates from their millisecond difference, truncating toward zero so
 * that the sign follows the argument order.
 */
package com.fenbetor.android.utils;

import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtils2 {

    /**
     * 获取两个日期之间的间隔天数
     */
    public static int daysBetween(Date smdate, Date bdate) {
        long time1 = smdate.getTime();
        long time2 = bdate.getTime();
        long betweenDays = (time2 - time1);

        // Example: bdate 36 hours before smdate gives -129600000 ms, which is negated, divided by
        // 86400000 to 1, and returned as -1.
        if (betweenDays < 0) {
            betweenDays = -1 * betweenDays;
            return (int) (betweenDays / (1000L * 3600 * 24)) * -1;
        } else {
            return (int) (betweenDays / (1000L * 3600 * 24));
        }
    }
}
