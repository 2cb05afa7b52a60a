/*
 * Builds Baidu map marker icons by decoding a drawable and scaling it to a width and height given
 * in dp, converted with the app's display density.
 */
package com.fenbetor.egodrug.drugstore.utils.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fenbetor.egodrug.drugstore.base.EgoDrugApplication;

public class MarkerBitmapUtil {

	/**
	 * Used only when the reported display density is 0.
	 */
	private static float fallbackDensity = 1.5f;

	// 生成marker图片，宽高需要带dp单位
	public static BitmapDescriptor createMarkerIcon(int drawableId, float width,
			float height) {

		Bitmap temp = BitmapFactory
				.decodeResource(EgoDrugApplication.getAppContext().getResources(),
						drawableId);

		int w = dpToPx(width);
		int h = dpToPx(height);
		// Scales to the exact pixel size with filtering, ignoring the source aspect ratio.
		Bitmap bitmap = Bitmap.createScaledBitmap(temp, w, h, true);
		BitmapDescriptor marker = BitmapDescriptorFactory.fromBitmap(bitmap);
		return marker;
	}

	public static int dpToPx(float dpValue) {
		float density = EgoDrugApplication.getAppContext().getResources()
				.getDisplayMetrics().density;
		int px;
		if (density == 0) {
			// estimated fallback
			px = (int) (fallbackDensity * dpValue + 0.5f);
		} else {
			// Adding 0.5 before truncation rounds to the nearest pixel; 25 dp at density 1.5 gives
			// 37.5 + 0.5 = 38 px.
			px = (int) (dpValue * density + 0.5f);
		}
		return px;
	}

}
