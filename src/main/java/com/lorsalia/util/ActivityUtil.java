package com.lorsalia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.view.WindowManager;

import java.util.List;

public class ActivityUtil {

	/**
	 * The app stores no brightness of its own, so the window follows the system setting again,
	 * dropping any override a screen left behind.
	 */
	public static void setScreenBrightness(Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * True when a service with this class name runs in any of the app's processes.
	 */
	public static boolean isServiceRunning(String className, Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (className.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
