/*
 * Runs the splash screen: it parses a bundled location asset in the background, shows an ad image
 * that opens a link screen when tapped, and after a fixed delay moves on to either a guide screen
 * or the main framework screen. A step posted for 100 ms later fetches a remote version
 * description. That response can raise an update dialog and supplies the ad's link, title and
 * image; the same step also triggers an automatic login when a token is stored. The mIsJump flag
 * stops the timed step once the ad is tapped or an update is offered, and mIsFinish makes a late
 * version response do nothing after the screen has left. Choosing to update downloads the package
 * over Wi-Fi; when the download completes and its signature matches the installed app's, the
 * system installer opens.
 */
package com.lorsalia;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.lorsalia.common.CMType;
import com.lorsalia.common.MapMessage;
import com.lorsalia.common.exception.BaseException;
import com.lorsalia.common.exception.ParseException;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.framework.FrameworkActivity;
import com.lorsalia.framework.GuideActivity;
import com.lorsalia.model.UpdateMessage;
import com.lorsalia.module.location.LocationParser;
import com.lorsalia.module.login.LoginManager;
import com.lorsalia.module.promotion.LinkTextActivity;
import com.lorsalia.module.update.EppNotificationControl;
import com.lorsalia.util.FileUtil;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.Tool;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoActivity extends BaseActivity {
	/**
	 * Splash delay in milliseconds; the timed step is posted for this plus 100, so it runs at 5100
	 * ms, well after the version request posted at 100 ms.
	 */
	private static final long RUN_TOTAL_TIME =  5000L;
	private Handler mHandler = new Handler();
	/**
	 * While true, startNextActivity does nothing, so the 5100 ms timer cannot override an open
	 * update dialog or the ad link.
	 */
	private boolean mIsJump;
	/**
	 * Set only by startNextActivity after finish(), so a version response that arrives later is
	 * dropped.
	 */
	private boolean mIsFinish;
	private Context mContext;
	private RequestQueue mQueue;
	private ImageView mAdvImg;
	private EppNotificationControl mNotificationControl;
	/**
	 * Link and title for the ad, filled from the version response; until then the URL is empty and
	 * tapping the ad does nothing.
	 */
	private String mUrl;
	private String mTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logo);
		mContext = this;

		// Parses the bundled location data off the main thread into SysConstants.LOCATION_INFO;
		// failures are only printed.
		InitConstantsTask task = new InitConstantsTask();
		task.execute();
		mAdvImg = (ImageView)findViewById(R.id.adv_img);
		mAdvImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mUrl)){
					mIsJump = true;
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					intent.putExtra("title", mTitle);
					intent.putExtra("url", mUrl);
					startActivity(intent);
					finish();
				}
			}
		});
		// Created before the delayed step below runs, because requestVersionUpdate adds its
		// request to this queue.
		mQueue = Volley.newRequestQueue(this);
		mHandler.postDelayed(nextRunnable, RUN_TOTAL_TIME+100);
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				requestVersionUpdate();
				// A non-empty stored "tk" value is treated as a saved session and sends the
				// automatic login message.
				if(!TextUtils.isEmpty(SharedPreferencesUtil.readString("tk", ""))) {
					reLogin();
				}
			}
		}, 100);
		
	}
	@Override
	protected void onDestroy() {
		// The user left the splash (back, for instance): the posted steps must not open the next screen.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	protected void requestVersionUpdate() {
		String url = "https://service.credit.example/credit/conf/version_apk.json";
	    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Method.GET, url, null,
	                new Response.Listener<JSONObject>() {

	                    @Override
	                    public void onResponse(JSONObject response) {
	                    	if(mIsFinish) {
	                    		return;
	                    	}
	                    	UpdateMessage message = new Gson().fromJson(response.toString(),UpdateMessage.class);
	                    	
							// Any code other than "200" drops the whole response, so neither the
							// update check nor the ad is applied.
							if (!"200".equals(message.getCode())) {
								return;
							}
							
							// Version codes are compared as integers, e.g. remote "12" against
							// installed "11" raises the dialog, while equal codes do not; a
							// non-numeric value throws NumberFormatException in this callback.
							int newCode = Integer.parseInt(message.getContent().getVerCode());
							int nowCode = Integer.parseInt(Tool.getVerCode(mContext));
							if(newCode > nowCode) {
								// Keeps the splash up while the dialog is shown by making the
								// timed step a no-op.
								mIsJump = true;
								updatePopWindow(message);
							}
							mUrl = message.getContent().getAdvertisement().getAction_url();
							mTitle = message.getContent().getAdvertisement().getTitle();
							// The image URL is prefix + "1080_1920" + suffix, e.g. prefix "a/" and
							// suffix ".jpg" give "a/1080_1920.jpg".
							String adPath = message.getContent().getAdvertisement().getImg_url_prefix() + "1080_1920" + message.getContent().getAdvertisement().getImg_url_suffix();
							Glide.with(mContext)
					        .load(adPath)
					        .centerCrop()
					        .into(mAdvImg);
	                    }

	                }, new Response.ErrorListener() {
	                    // Request errors are ignored; the timed step still moves on after the
	                    // delay.
	                    @Override
	                    public void onErrorResponse(VolleyError error) {
	                    	
	                    }
	                });
	    mQueue.add(jsonObjectRequest);		
	}
	/**
	 * Queues the package with the system DownloadManager, limited to Wi-Fi and saved as
	 * LorsaLia.apk in the app's external downloads folder, then listens for this download's
	 * completion broadcast.
	 */
	private void begainDownload(String url) {
		final DownloadManager dm = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		down.setVisibleInDownloadsUi(true);
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		down.setTitle(getResources().getString(R.string.app_name));
		down.setDestinationInExternalFilesDir(this, Environment.DIRECTORY_DOWNLOADS, "LorsaLia.apk");
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		final long dmReference = dm.enqueue(down);
		IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		BroadcastReceiver receiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				// The completion broadcast is sent for every download, so only the id returned by
				// enqueue is handled.
				if(reference == dmReference) {
					// A null URI is passed when the signature check fails, so install then only
					// unregisters the receiver.
					Uri apkUri = hasOwnSignature(dm, reference) ? dm.getUriForDownloadedFile(reference) : null;
					install(context, apkUri, this);
				}
			}
		};
		// Registered on the application context so the receiver outlives this activity finishing;
		// install unregisters it.
		getApplicationContext().registerReceiver(receiver, filter);
	}
	/**
	 * Finds the downloaded file's local path through a DownloadManager query, then accepts the
	 * file only if the archive parses, declares this app's package name and carries the same
	 * signatures as the installed app; any missing piece returns false.
	 */
	private boolean hasOwnSignature(DownloadManager dm, long reference) {
		String path = null;
		Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(reference));
		try {
			if (cursor != null && cursor.moveToFirst()) {
				String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (localUri != null) {
					path = Uri.parse(localUri).getPath();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		if (path == null) {
			return false;
		}
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo self = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Arrays.equals compares element by element, so a different count or order of
			// signatures fails.
			return Arrays.equals(self.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	/**
	 * Unregisters the completion receiver first so it acts at most once, then opens the package
	 * installer for the URI; returns whether the installer was launched.
	 */
	public boolean install(Context context, Uri uri, BroadcastReceiver receiver) {
		getApplicationContext().unregisterReceiver(receiver);
        if (uri != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            // NEW_TASK is needed because the context comes from onReceive and need not be an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }	
	/**
	 * Hands an auto-login message to the LoginManager singleton, which handles the result.
	 */
	protected void reLogin() {
		MapMessage cm = new MapMessage(CMType.LOGIN_AUTO_LOGIN);
		LoginManager.getInstance().OnReceiveMessage(cm);
		
	}	
	Runnable nextRunnable = new Runnable() {
		@Override
		public void run() {
			startNextActivity();
		}
	};	
	/**
	 * Opens GuideActivity when the boolean stored under the key from Tool.getAPPVersion is true or
	 * absent, otherwise FrameworkActivity; then finishes and sets mIsFinish.
	 */
	private void startNextActivity() {
		if(!mIsJump) {
			mIsJump = true;
    		Intent intent = new Intent();
    		if(SharedPreferencesUtil.readBoolean(Tool.getAPPVersion(this), true)){
    		    intent.setClass(this, GuideActivity.class);
    		} else {
    		    intent.setClass(this, FrameworkActivity.class);
    		}
    		startActivity(intent);
    		finish();
    		mIsFinish = true;
		}
	}
	
    /**
     * Shows the update dialog with the remote version name and description. The positive button
     * starts the download and leaves mIsJump set, so the splash stays; the negative button clears
     * mIsJump and moves on at once. Touches outside are ignored, and a back-press cancel finishes
     * the activity.
     */
    private void updatePopWindow(final UpdateMessage message) {
    	StringBuffer sb = new StringBuffer();
    	sb.append("发现新版本:");
    	sb.append(message.getContent().getVerName());
    	sb.append("\n更新内容：\n");
    	sb.append(message.getContent().getDescription());
    	AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setTitle("新版本更新") 
                .setMessage(sb.toString())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int i) {  
                        begainDownload(message.getContent().getAppUrl());
                        dialog.dismiss();
                    }  
                })
                .setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {  
                    public void onClick(DialogInterface dialog, int i) { 
                    	mIsJump = false;
                    	startNextActivity();
                        dialog.dismiss();  
                    }  
                })
                .create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        }); 
    }
	/**
	 * Loads world_mobile.json from assets and parses it into SysConstants.LOCATION_INFO; every
	 * exception is caught and printed, so the splash continues either way.
	 */
	class InitConstantsTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				String locationJson = FileUtil.getAssetsContent(mContext,
						"world_mobile.json");
				SysConstants.LOCATION_INFO = new LocationParser()
						.parseInner(locationJson);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (BaseException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

	}
}
