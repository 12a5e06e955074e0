/*
 * Thin aliases that return the app's version code as text and its version name, both taken from
 * AppApplication.
 */
package com.lorsalia.util;

import android.content.Context;

import com.lorsalia.application.AppApplication;

public class Tool {

	/** versionCode as text. */
	public static String getVerCode(Context context) {
		return AppApplication.getVerCode(context);
	}

	/** versionName. */
	public static String getAPPVersion(Context context) {
		return AppApplication.getVerName(context);
	}
}
