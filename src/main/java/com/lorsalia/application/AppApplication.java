/*
 * Sets up process-wide state when the app starts. It puts a crash reporter ahead of the existing
 * uncaught-exception handler, uploads a stored crash log in the background, starts and binds the
 * push service, and requests one location fix. It keeps static references to itself, its context,
 * the database access object and the bound push interface so other code can reach them through
 * static getters, which return null until those values are set. Location results go into
 * SharedPreferences as latitude, longitude, city and a district index. It also offers version
 * lookups, the Wi-Fi IP address, screen size and an exit path that clears login flags.
 */
package com.lorsalia.application;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.lorsalia.common.exception.BaseException;
import com.lorsalia.common.exception.ParseException;
import com.lorsalia.constant.AreaNameContants;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.db.DaoBase;
import com.lorsalia.location.LocationHelper;
import com.lorsalia.location.OnLocationChanged;
import com.lorsalia.module.location.LocationParser;
import com.lorsalia.util.CrashReporter;
import com.lorsalia.util.DisplayUtil;
import com.lorsalia.util.FileUtil;
import com.lorsalia.util.LogUtils;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.SignatureUtil;
import com.lorsalia.xhpush.IXhPush;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class AppApplication extends Application {
    private final static String PACKAGE_NAME = "com.lorsalia";
    private static AppApplication instance;
    private static DaoBase mDaoBase;
    /**
     * Shared unbounded thread pool; from API 11 on, the crash upload runs here so it does not wait
     * in AsyncTask's serial queue.
     */
    public static ExecutorService FULL_TASK_EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Handler installed before the crash reporter; crashes are passed on to it after reporting so
     * the platform's default handling still runs.
     */
    private Thread.UncaughtExceptionHandler mSystemExcptionHandler;  
    private static Context sContext;
    private String mVersion = null;
    /**
     * Created with the application on the main thread, so work posted through getHandler runs
     * there.
     */
    private Handler mHandler = new Handler();
    private static IXhPush xhPush;
    private CrashReporter crashReporter = null;
    private MyConn conn;
    private static final String TAG = "App";

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be read before setDefaultUncaughtExceptionHandler replaces it, or the crash
        // listener would hand crashes back to the reporter itself.
        mSystemExcptionHandler =  Thread.getDefaultUncaughtExceptionHandler();  
  
        crashReporter = new CrashReporter(getApplicationContext());  
        crashReporter.setOnCrashListener(new CrashReporter.CrashListener() {  
            @Override  
            public void onCrash(String exceptionInfo, Thread t, Throwable e) {  
                  mSystemExcptionHandler.uncaughtException(t, e);
            }  
        });  
        Thread.setDefaultUncaughtExceptionHandler(crashReporter);  
        
        CrashLogUploadTask crashLogUploadTask = new CrashLogUploadTask();
        // Below API 11, execute already runs tasks in parallel; from API 11 on, the shared pool is
        // passed in explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            crashLogUploadTask.execute("");
        } else {
            crashLogUploadTask.executeOnExecutor(FULL_TASK_EXECUTOR);
        }
        
		Intent intent = new Intent();
		//service的Action
		intent.setAction("com.lorsalia.xhpush.XhPushService");
		//设置包名，使隐式Intent指向本应用
		intent.setPackage(this.getPackageName());
		intent.addCategory("com.lorsalia.pushservice");
		// Started as well as bound, so the service can keep running apart from this binding, and
		// BIND_AUTO_CREATE creates it if it is not running.
		this.startService(intent);
		conn = new MyConn();
		bindService(intent, conn, Context.BIND_AUTO_CREATE);    	
    	
    	// Set before initMyLocation, which reads getAppContext.
    	sContext = this;
    	instance = this;
    	mVersion = getVerName(this);
    	mDaoBase = DaoBase.getInstance(sContext);
        initMyLocation();
    }
	
	/**
	 * Starts InitConstantsTask to parse the location asset in the background.
	 */
	private void initConstants() {
		
		InitConstantsTask task = new InitConstantsTask();
		task.execute();
	}	
    
    /**
     * Requests location through LocationHelper and stops it after the first callback, whether or
     * not the fix succeeded.
     */
    private void initMyLocation() {
        LocationHelper helper = LocationHelper.getInstance(AppApplication.this.getAppContext(), false);
        helper.getLocationData(new OnLocationChanged() {
            
            @Override
            public void onLocated(AMapLocation info) {
            	// Only a non-null result with error code 0 is stored; otherwise nothing is saved.
            	if(info != null && info.getAMapException().getErrorCode() == 0) {
            		SharedPreferencesUtil.saveString("latitude", String.valueOf(info.getLatitude()));
            		SharedPreferencesUtil.saveString("longitude", String.valueOf(info.getLongitude()));
            		Log.i(TAG, "********  STR_LONGITUDE " + SharedPreferencesUtil.readString("longitude", "0"));
            		Log.i(TAG, "********  STR_LATITUDE " + SharedPreferencesUtil.readString("latitude", "0"));
            		String disName = info.getDistrict();
            		String mCity = info.getCity();
            		// The city is saved only when it equals one fixed city name; any other city
            		// leaves the stored value unchanged.
            		if (mCity.equals("北京市")) {
            			SharedPreferencesUtil.saveString("location_city", mCity);
            		}
            		// Linear search of the known district names; the first match saves both its
            		// index and name, e.g. a match at index 3 stores area_position 3. With no
            		// match the earlier values stay.
            		for (int i = 0; i < AreaNameContants.Area_Names.length; i++) {
                        if(disName.equals(AreaNameContants.Area_Names[i])){
                            SharedPreferencesUtil.saveInt("area_position", i);
                            SharedPreferencesUtil.saveString("area_name", disName);
                            break;
                        }
                    }
            	}
                helper.stopLocation();
            }
        });
    }
    /**
     * Reads world_mobile.json from assets through sContext and stores the parsed result in
     * SysConstants.LOCATION_INFO; all exceptions are caught and printed, so a failure leaves the
     * field unchanged.
     */
    class InitConstantsTask extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				System.currentTimeMillis();
				String locationJson = FileUtil.getAssetsContent(sContext,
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
    
    private class MyConn implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Turns the binder into the IXhPush interface and stores it statically for getService.
			AppApplication.xhPush = IXhPush.Stub.asInterface(service);
			LogUtils.i("appplication  调用onServiceConnected方法");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
    }
    
    /**
     * Null until the push service connection reports in.
     */
    public static IXhPush getService(){
    	return xhPush;
    }

    public static AppApplication getInstance() {
        return instance;
    }
    public static Context getAppContext() {
        return sContext;
    }
    
    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * Clears the oauth and loginFlag flags only when oauth was set, then ends the process with
     * System.exit(0).
     */
    public void applicationExit()  
    {  
        if (SharedPreferencesUtil.readBoolean("oauth", false)) {
            SharedPreferencesUtil.saveBoolean("oauth", false);
            SharedPreferencesUtil.saveBoolean("loginFlag", false);
        }
        System.exit(0); 
    }    
    /**
     * Looks up the fixed package name, not getPackageName(); if that package is not found, the
     * failure is rethrown as an unchecked exception.
     */
    public static String getVerName(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }  
    /**
     * Same lookup, returning the integer version code as a string, e.g. 12 becomes "12".
     */
    public static String getVerCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
            return String.valueOf(pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * The Wi-Fi IP comes as a little-endian int, so the low byte is the first octet: 0x0101A8C0
     * gives 192.168.1.1.
     */
    public static String getLocalIPAddress () {  
        WifiManager wifiManager =   
                (WifiManager)getAppContext().getSystemService(WIFI_SERVICE);    
            WifiInfo info = wifiManager.getConnectionInfo();  
            int i = info.getIpAddress();   
            String ip = (i & 0xFF) + "." +   
                        ((i>>8 ) & 0xFF) + "." +   
                        ((i>>16 ) & 0xFF) + "." +   
                        ( i>>24 & 0xFF) ;  
            return ip;   
    }   
    public static int getScreenHeight() {
        return DisplayUtil.getScreenHeight(sContext);
    }
    public static int getScreenWidth() {
        return DisplayUtil.getScreenWidth(sContext);
    }

    public static DaoBase getDaoBase() {
        return mDaoBase;
    }
    
    /**
     * Uploads the crash log as the multipart field uploadFile, but only when the app's signature
     * MD5 matches the fixed value and the file exists and is not a directory. The file is deleted
     * once a response returns and kept when the request throws; the task returns false in every
     * case.
     */
    class CrashLogUploadTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            String sign = SignatureUtil.getSignatureMD5(getApplicationContext());
            File file = crashReporter.getCrashLogFile();
            if (!"f65fe56c25694a48d34b9c18cacce7bf".equalsIgnoreCase(sign) || file == null || !file.exists() || file.isDirectory() || file.length() < 0) {
                return false;
            }

            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
            HttpPost httpPost =  new HttpPost("http://service.credit.example//credit/log/uploadMobileLogFile.htm");
            // Uses the stored user_agent when present, otherwise the fixed fallback string.
            httpPost.addHeader("User-Agent", SharedPreferencesUtil.readString("user_agent", "Mozilla/5.0 (Linux; U; Android 4.0; zh-cn;) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30 mobileclient"));
            MultipartEntity multipartEntity = new MultipartEntity();     
            ContentBody contentBody = new FileBody(file);
            multipartEntity.addPart("uploadFile", contentBody);

            httpPost.setEntity(multipartEntity);  
            HttpResponse response;
            try {
                response = httpClient.execute(httpPost);
                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    // The body is read only to consume the entity; its content is not used.
                    EntityUtils.toString(resEntity, "utf-8");
                }
                // Reached whenever execute returns, whatever the status code, so an error status
                // still deletes the log.
                file.delete();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
