/*
 * Wakes on the repeating alarm that XhPushService schedules and, if ActivityUtil reports that
 * service is not running, starts it again with a package-restricted intent carrying the service's
 * action and category.
 */
package com.lorsalia.xhpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsalia.util.ActivityUtil;
import com.lorsalia.util.LogUtils;

public class TickAlarmReceiver extends BroadcastReceiver {
	private Boolean DEBUG = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (DEBUG) {
			LogUtils.i("TickAlarmReceiver", "reveice AlarmManager intent" + intent.getAction());
		}
		if (!ActivityUtil.isServiceRunning("com.lorsalia.xhpush.XhPushService", context)) {
			Intent startSrv = new Intent();
			startSrv.setPackage(context.getPackageName());
			startSrv.setAction("com.lorsalia.xhpush.XhPushService");
			startSrv.addCategory("com.lorsalia.pushservice");
			context.startService(startSrv);
		}
	}
}
