/*
 * Converts dp to whole pixels using the screen density.
 */
package com.fenbetor.android.utils;

import android.content.Context;

public class DisplayUtils {

	/**
	 * 将dp转化为px
	 */
	public static int dpToPx(Context ctx, float dpVal) {
		// Adding 0.5 before the cast rounds positive results to the nearest pixel: 3 dp at density
		// 1.5 gives 4.5, then 5.0, which casts to 5.
		return (int) (dpVal * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}

}
