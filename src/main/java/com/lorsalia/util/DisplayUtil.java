/*
 * Current display size in pixels, read from the context's resource display metrics.
 */
package com.lorsalia.util;

import android.content.Context;

public class DisplayUtil {

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
