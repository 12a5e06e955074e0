/*
 * Handles two kinds of broadcast. The service's message broadcast carries a list of MessageInfor,
 * and each entry becomes a separate notification whose tap opens a detail screen chosen by the
 * message type. User-present, connectivity-change and boot broadcasts instead restart
 * XhPushService when it is not running, the same way TickAlarmReceiver does.
 */
package com.lorsalia.xhpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.lorsalia.R;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.module.promotion.PromotionDetailActivity;
import com.lorsalia.module.promotion.SellerDetailActivity;
import com.lorsalia.util.ActivityUtil;
import com.lorsalia.util.LogUtils;

import java.util.List;

public class XhPushReceiver extends BroadcastReceiver {
	private String TAG = "onReceive";
	private Boolean DEBUG = true;

	NotificationCompat.Builder mBuilder;

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.lorsalia.xhpush.Xh_PushService".equals(intent.getAction())) {
			if (DEBUG) {
				LogUtils.i(TAG, "onReceive——————新华推送广播被调用。。。");
			}
			// The list arrives as the Serializable extra put under SysConstants.MSGLIST by
			// XhPushService.sendMessage; the cast is unchecked.
			List<MessageInfor> msgList = (List<MessageInfor>) intent.getSerializableExtra(SysConstants.MSGLIST);
			// 调用弹出消息
			if (msgList != null && msgList.size() > 0) {
				sendNotification(context, msgList);
			}
		}

		if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")
				|| intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
			if (DEBUG) {
				LogUtils.i("XhPushReceiver", "reveice  intent" + intent.getAction());
			}
			if (!ActivityUtil.isServiceRunning("com.lorsalia.xhpush.XhPushService", context)) {
				Intent startSrv = new Intent();
				startSrv.setPackage(context.getPackageName());
				startSrv.setAction("com.lorsalia.xhpush.XhPushService");
				startSrv.addCategory("com.lorsalia.pushservice");
				context.startService(startSrv);

				LogUtils.i(TAG, "接收到:" + intent.getAction());
			}
		}
	}

	private void sendNotification(Context context, List<MessageInfor> msgList) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 随机产生一个id值
		int NOTIFICATION_ID = (int) (Math.random() * 10000);
		for (MessageInfor rcvMessage : msgList) {
			NOTIFICATION_ID += 1;
			Intent openIntent = genrateIntent(context, rcvMessage);
			PendingIntent pendingIntent = PendingIntent
					.getActivity(context, NOTIFICATION_ID, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// Notification设置
			String content = rcvMessage.getMsgContent();
			Notification notification = new NotificationCompat.Builder(context)
					.setContentTitle(context.getString(R.string.app_name)).setContentIntent(pendingIntent)
					.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentText(rcvMessage.getMsgContent())
					.setStyle(new NotificationCompat.BigTextStyle().bigText(content)).build();

			// 唯一id值
			manager.notify(NOTIFICATION_ID, notification);
		}

	}

	/**
	 * 生成intent
	 */
	private Intent genrateIntent(Context context, MessageInfor rcvMessage) {
		Intent openIntent = new Intent();
		openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// String.valueOf turns a missing activity ID into the text "null" rather than leaving the
		// extra null.
		openIntent.putExtra("activityId", String.valueOf(rcvMessage.getActivityIdID()));
		switch (rcvMessage.getType()) {
		// 厂商
		case 10:
			openIntent.setClass(context, SellerDetailActivity.class);
			openIntent.putExtra("brandId", rcvMessage.getBrandId());
			break;
		// 店铺
		case 20:
			openIntent.setClass(context, SellerDetailActivity.class);
			openIntent.putExtra("tag", 1);
			openIntent.putExtra("storeId", rcvMessage.getStoreId());
			openIntent.putExtra("distince", rcvMessage.getDistince());
			break;
		// 活动
		case 30:
			openIntent.setClass(context, PromotionDetailActivity.class);
			break;
		// Any other type leaves the intent without a target class.
		default:
			break;
		}
		return openIntent;
	}

}
