/*
 * Info-level logging, either under the shared app tag or under a caller's own tag.
 */
package com.lorsalia.util;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "lorsalia";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
