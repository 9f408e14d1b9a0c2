/*
 * Each method reads the context's current display metrics, so the results follow orientation and
 * the user's font scale.
 */
package com.melverix.wifimouse.util;

import android.content.Context;

/**
 * Screen size and density figures for the views that are sized and placed in code.
 */
public class DisplayUtil {

	public static float dpToPx(Context context, float dp) {
		// For example, 16 dp at density 2.0 gives 32 px.
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float spToPx(Context context, float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}

	public static float getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getScreenDensity(Context context) {
		// Returns a dpi figure such as 320, not the multiplier that dpToPx uses.
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
