/*
 * Typed read and write helpers over one private preference file. Each call fetches the file anew,
 * so callers never hold or pass a SharedPreferences or a context.
 */
package com.lorsalia.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsalia.application.AppApplication;

/**
 * The app's settings, all in one preference file, reached through the application context.
 */
public class SharedPreferencesUtil {

	private static final String PREFS_NAME = "lorsalia_prefs";

	private static SharedPreferences prefs() {
		return AppApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String readString(String key, String defValue) {
		// Reads return defValue when the key is missing. A key stored under another type throws
		// ClassCastException.
		return prefs().getString(key, defValue);
	}

	public static boolean readBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public static int readInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public static long readLong(String key, long defValue) {
		return prefs().getLong(key, defValue);
	}

	public static void saveString(String key, String value) {
		// apply writes to disk in the background, but the new value can be read at once from this
		// process through prefs().
		prefs().edit().putString(key, value).apply();
	}

	public static void saveBoolean(String key, boolean value) {
		prefs().edit().putBoolean(key, value).apply();
	}

	public static void saveInt(String key, int value) {
		prefs().edit().putInt(key, value).apply();
	}

	public static void saveLong(String key, long value) {
		prefs().edit().putLong(key, value).apply();
	}
}
