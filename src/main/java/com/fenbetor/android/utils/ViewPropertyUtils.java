/*
 * Sets a View's transform and opacity properties by passing each value straight to the matching
 * View setter. Every public method forwards to the same-named static method in the private nested
 * ViewPropertySetter, which makes that single call, with no check, clamping or conversion along
 * the way. A null View throws when the nested call dereferences it. Pivot and translation are in
 * pixels, rotation is in degrees, and alpha and scale are applied as given.
 */
package com.fenbetor.android.utils;

import android.view.View;

public class ViewPropertyUtils {
	/**
	 * An alpha of 0 makes the view fully transparent and 1 makes it fully opaque.
	 */
	public static void setAlpha(View v, float alpha) {
		ViewPropertySetter.setAlpha(v, alpha);
	}

	public static void setPivotX(View v, float pivotX) {
		ViewPropertySetter.setPivotX(v, pivotX);
	}

	public static void setPivotY(View v, float pivotY) {
		ViewPropertySetter.setPivotY(v, pivotY);
	}

	/**
	 * Rotation turns the view about its pivot point, so set the pivot first for it to apply where
	 * intended.
	 */
	public static void setRotation(View v, float rotation) {
		ViewPropertySetter.setRotation(v, rotation);
	}

	public static void setRotationX(View v, float rotationX) {
		ViewPropertySetter.setRotationX(v, rotationX);
	}

	public static void setRotationY(View v, float rotationY) {
		ViewPropertySetter.setRotationY(v, rotationY);
	}

	public static void setScaleX(View v, float scaleX) {
		ViewPropertySetter.setScaleX(v, scaleX);
	}

	public static void setScaleY(View v, float scaleY) {
		ViewPropertySetter.setScaleY(v, scaleY);
	}

	public static void setTranslationX(View v, float translationX) {
		ViewPropertySetter.setTranslationX(v, translationX);
	}

	public static void setTranslationY(View v, float translationY) {
		ViewPropertySetter.setTranslationY(v, translationY);
	}

	/**
	 * Holds the only direct View calls; changing how a property is applied means editing here, and
	 * the public wrappers follow.
	 */
	private static final class ViewPropertySetter {
		static void setAlpha(View v, float alpha) {
			v.setAlpha(alpha);
		}

		static void setPivotX(View v, float pivotX) {
			v.setPivotX(pivotX);
		}

		static void setPivotY(View v, float pivotY) {
			v.setPivotY(pivotY);
		}

		static void setRotation(View v, float rotation) {
			v.setRotation(rotation);
		}

		static void setRotationX(View v, float rotationX) {
			v.setRotationX(rotationX);
		}

		static void setRotationY(View v, float rotationY) {
			v.setRotationY(rotationY);
		}

		static void setScaleX(View v, float scaleX) {
			v.setScaleX(scaleX);
		}

		static void setScaleY(View v, float scaleY) {
			v.setScaleY(scaleY);
		}

		static void setTranslationX(View v, float translationX) {
			v.setTranslationX(translationX);
		}

		static void setTranslationY(View v, float translationY) {
			v.setTranslationY(translationY);
		}
	}

}
