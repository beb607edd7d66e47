/*
 * Reads display metrics from the context's resources.
 */
package com.evritor.workform.utils;

import android.content.Context;

public class ScreenUtils {

	/** Screen width in pixels. */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * This is pixels per density-independent pixel, e.g. 2.0 means 1 dp is 2 px.
	 */
	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}
}
