// Stand-in for the DropDownMenu filter library (com.baiiu.filter): its guard against a second
// click that follows the first too quickly.
package com.baiiu.filter.util;

public class FastClickHelper {
    private static final long MIN_INTERVAL_MILLIS = 500;
    private static long lastClickTime;

    /** True when this click comes within half a second of the last one let through. */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_INTERVAL_MILLIS && now >= lastClickTime) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
