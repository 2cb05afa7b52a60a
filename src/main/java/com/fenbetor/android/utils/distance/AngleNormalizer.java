/*
 * Static helpers fold latitude into [-90, 90] by shifting 180 degrees toward zero and longitude
 * into [-180, 180] by shifting 360, recursing until in range; 100 gives -80 and 190 gives -170.
 */
package com.fenbetor.android.utils.distance;

/**
 * 角度转化
 * 
 */
public class AngleNormalizer {
	  public static double normalizeLatitude(double angle) {
	    if (Math.abs(angle) > 90) {
	      return normalizeLatitude(angle > 0 ? angle - 180 : angle + 180);
	    }
	    return angle;
	  }

	  /**
	   * @param angle
	   * 将经度转成-180到180之间
	   */
	  public static double normalizeLongitude(double angle) {
	    if (Math.abs(angle) > 180) {
	      return normalizeLongitude(angle > 0 ? angle - 360 : angle + 360);
	    }
	    return angle;
	  }
}
