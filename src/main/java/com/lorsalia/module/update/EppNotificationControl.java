/*
 * Shows, updates and finally clears one system notification for an apk download. Every notify and
 * cancel call uses the same fixed id, so each call replaces or removes the same entry. The
 * constructor gets the NotificationManager and prepares one shared builder with a timestamp and
 * the launcher icon. showProgressNotify, updateNotification and cancelUpdateNoticication then
 * reuse that builder, in that order. The apk path given at construction is passed to
 * Util.installApk once the notification is cleared.
 */
package com.lorsalia.module.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lorsalia.R;

public class EppNotificationControl {
	private Context mContext;  
    private NotificationCompat.Builder mBuilder;  
    private NotificationManager mNotificationManager;
    private String mUrlPath;
    /**
     * Fixed id for every notify and cancel call, so each update overwrites the same notification
     * instead of stacking new ones.
     */
    private static final int NOTIFYCATIONID = 1001;
	private int mProgress;
	
	public EppNotificationControl(String urlPath,Context context){
		mUrlPath = urlPath;
        mContext = context;  
        initNotifycation();
 
	}
	
	private void initNotifycation(){
		
		  mNotificationManager = (NotificationManager)  
	                mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
	  
	        mBuilder = new NotificationCompat.Builder(mContext);  
	        mBuilder.setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher);  
	}
	/**
	 * 开始下载提示
	 */
	public void showProgressNotify(){
		
        mBuilder.setContentTitle("等待下载")  
                .setContentText("")  
                .setTicker("开始下载"); 
        Notification mNotification = mBuilder.build();
       
        // The maximum is 100, so callers pass progress as a whole percentage from 0 to 100.
        mBuilder.setProgress(100, mProgress, false);  
        mNotificationManager.notify(NOTIFYCATIONID,mNotification);  
		
	}
	
	/**
	 * 进度更新
	 */
	public  void updateNotification(int progress){
		 Notification mNotification = mBuilder.build();  
		 // FLAG_AUTO_CANCEL lets the user dismiss the notification by tapping it.
		 mNotification.flags = Notification.FLAG_AUTO_CANCEL;
		 mBuilder.setProgress(100, progress, false);  
		 mBuilder.setContentText("下载中..." ).setContentTitle(mContext.getResources().getString(R.string.app_name)); 
		 mNotificationManager.notify(NOTIFYCATIONID,mNotification);
	}
	
	/**
	 * 取消下载通知
	 */
	public void cancelUpdateNoticication(){
		 mBuilder.setContentText("").setContentTitle("完成");
         mNotificationManager.cancel(NOTIFYCATIONID);  
         // cancelAll also removes any other notification this app has posted, not only the one
         // with NOTIFYCATIONID.
         mNotificationManager.cancelAll();
				//通过点击图标安装
			Util.installApk(mUrlPath, mContext, mNotificationManager, NOTIFYCATIONID);
	}
	
	

}
