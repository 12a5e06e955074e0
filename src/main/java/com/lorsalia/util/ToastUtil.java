/*
 * Every showToast and makeTextAndShow overload ends in show. Short duration is used unless one is
 * given, and resource ids are turned into text first.
 */
package com.lorsalia.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorsalia.application.AppApplication;

/**
 * Toasts on the application context, from any thread (shown on the main thread). An empty
 * message shows nothing.
 */
public class ToastUtil {

	public static void showToast(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(String msg, int duration) {
		show(msg, duration);
	}

	public static void showToast(int resId) {
		show(AppApplication.getAppContext().getString(resId), Toast.LENGTH_SHORT);
	}

	public static void makeTextAndShow(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	private static void show(final CharSequence msg, final int duration) {
		// A null message counts as empty.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		// Toasts need a looper thread, so a call from any other thread posts the toast to the main
		// looper with msg and duration captured.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(AppApplication.getAppContext(), msg, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(AppApplication.getAppContext(), msg, duration).show();
				}
			});
		}
	}
}
