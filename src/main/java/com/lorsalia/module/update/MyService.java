/*
 * Downloads an apk in the background from the "url" extra of the incoming intent, using
 * ThinDownloadManager. The target path comes from Util.createSDCardDir, and progress is reported
 * through EppNotificationControl. For each intent, onHandleIntent creates the notification helper
 * and a new download manager, and builds the request in initDownload. It queues the request only
 * when mDownloadId is unknown to that manager, then shows the starting notification. The inner
 * listener ignores callbacks for other ids. It forwards percentages to the notification and, on
 * completion, clears it and hands the file to installation.
 */
package com.lorsalia.module.update;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;

/**
 * 后台下载服务
 */
public class MyService extends IntentService {
	/**
	 * Set in onCreate, before any intent is handled, and passed to EppNotificationControl as its
	 * context.
	 */
	Context context;
	private DownloadRequest mRequest;
	private ThinDownloadManager mDownloadManager;
    private MyDownloadListner mMyDownloadStatusListener = new MyDownloadListner();

    /**
     * Starts at 0 and is replaced by the id returned from add. The listener compares every
     * callback id against it, so callbacks for any other id are ignored.
     */
    private int mDownloadId = 0;

    /**
     * Thread count for each ThinDownloadManager; a new manager with 4 threads is built for every
     * intent.
     */
    private static final int DOWNLOAD_THREAD_POOL_SIZE = 4;
    private EppNotificationControl mNotificationControl;
    private String mUrlPath;
	
	public MyService() {
		super("MyService");
	}
	@Override
	public void onCreate() {
		
		context = this;
		
		super.onCreate();
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		
		String url = intent.getStringExtra("url");
		// Every download is written to the same file name, so a later intent targets the same path
		// as an earlier one.
		mUrlPath = Util.createSDCardDir("LorsaLia.apk");
		mNotificationControl = new EppNotificationControl(mUrlPath,context);
		mDownloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
		// Must run before the query below, because add() takes the mRequest built here.
		initDownload(url);   //初始化下载
		// 该下载任务尚不存在
		if (mDownloadManager.query(mDownloadId) == ThinDownloadManager.STATUS_NOT_FOUND) {  
            
	    	mDownloadId = mDownloadManager.add(mRequest);  
            

        }
		mNotificationControl.showProgressNotify();
		
	}
	
	/**
	 * 下载初始化
	 */
	private void initDownload(String url){
		Uri downloadUri ;
		Uri destinationUri;
		downloadUri = Uri.parse(url);   //下载链接
		// The same path string is used as the download destination here and as the install path in
		// EppNotificationControl.
		destinationUri = Uri.parse(mUrlPath);  //本地存储目录
		mRequest = new DownloadRequest(downloadUri)  
                .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)  
                .setDownloadListener(mMyDownloadStatusListener);  
	}
	
	 /**
	  * Inner class, so its callbacks read the service's current mDownloadId and
	  * mNotificationControl.
	  */
	 class MyDownloadListner implements DownloadStatusListener {  
		 
	        @Override  
	        public void onProgress(int id, long totalBytes, long downloadedBytes,  
	                int progress) {  
	            if (id == mDownloadId) {  
	            	// The progress value from the download manager goes straight to the
	            	// notification as its bar position, on a 0 to 100 scale.
	            	mNotificationControl.updateNotification(progress);  
	            }

	        }  
	  
	        @Override  
	        public void onDownloadFailed(int id, int errorCode, String errorMessage) {  
	  
	        }  
	  
	        @Override  
	        public void onDownloadComplete(int id) {  
	            if (id == mDownloadId) {  
	            	mNotificationControl.cancelUpdateNoticication();
	            }
	  
	        }  
	    }  
	 
	 @Override
	public void onDestroy() {
		 
		 super.onDestroy();
	}

}
