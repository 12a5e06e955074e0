package com.lorsalia.module.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.lorsalia.R;
import com.lorsalia.application.AppApplication;

import java.io.File;

public class Util {

	/**
	 * Path of fileName in the app's download folder on external storage (the folder LogoActivity's
	 * update download uses); the folder is created when missing.
	 */
	public static String createSDCardDir(String fileName) {
		File dir = AppApplication.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName).getAbsolutePath();
	}

	/**
	 * Shows, under notifyId, a notification that opens the package installer on the downloaded apk
	 * when tapped.
	 */
	public static void installApk(String path, Context context, NotificationManager nm, int notifyId) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText("下载完成，点击安装")
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		nm.notify(notifyId, notification);
	}
}
