/*
 * Stateless conversions from dp to whole pixels, plus a reading of the screen width.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.res.Resources;

/**
 * Converts dp to pixels and reads the screen width. The code calls the conversion under four
 * names, all the same.
 */
public class DensityUtil {

	public static int dipToPx(Context context, float dp) {
		// Adding 0.5 before the cast rounds positive values to nearest: 10 dp at density 2.75 is
		// 27.5, giving 28.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dp2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dipToPx(context, dp);
	}

	/**
	 * The screen width in pixels, from the system display metrics, so it needs no context.
	 */
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
