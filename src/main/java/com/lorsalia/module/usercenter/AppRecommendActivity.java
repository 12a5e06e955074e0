/*
 * Shows a list of recommended apps fetched over Volley and lets the user open, download or install
 * each one through Android's DownloadManager. onCreate registers a completion receiver and
 * requests the list; appInfoResult marks installed apps and fills the adapter. A list click
 * launches an installed app, installs a finished download, or confirms and enqueues a new one.
 * While the screen is resumed, a content observer polls every id in mDownloadList. It posts byte
 * counts to mHandler, which turns them into percentage strings in rateMap for the adapter. The
 * completion receiver refreshes that id's percentage and starts the installer on success.
 */
package com.lorsalia.module.usercenter;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorsalia.R;
import com.lorsalia.common.IMarkedListener;
import com.lorsalia.common.MarkedRequest;
import com.lorsalia.connect.VolleyUtil;
import com.lorsalia.framework.BaseActivity;
import com.lorsalia.model.BaseType;
import com.lorsalia.module.usercenter.adapter.AppRecommendAdapter;
import com.lorsalia.util.DownloadManagerPro;
import com.lorsalia.util.RequestUtil;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsalia.util.ToastUtil;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用推荐类
 */
public class AppRecommendActivity extends BaseActivity implements
        IMarkedListener, Response.ErrorListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private Toolbar mToolbar;
    private TextView m_title;
    private ListView mListView;
    private AppRecommendAdapter mAdapter;
    /**
     * Backs the adapter. It is replaced by a new list when results arrive, and positions in it
     * match list-row positions.
     */
    private ArrayList<AppInfo> mAppInfoList = new ArrayList<AppInfo>();
    private DownloadManager downloadManager;
    private DownloadManagerPro downloadManagerPro;
    private CompleteReceiver completeReceiver;
    private DownloadChangeObserver downloadObserver;
    /**
     * Maps a DownloadManager id to a percentage text such as "25%"; the whole map is handed to the
     * adapter on each update.
     */
    private HashMap<Long,String> rateMap=new HashMap<Long,String>();
    /**
     * Every id enqueued by this activity instance, in order; the observer re-polls all of them on
     * each change.
     */
    private List<Long> mDownloadList= new ArrayList<Long>();
    
    /**
     * 刷新下载进度
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    // updateView packs the first two entries of getBytesAndStatus into arg1 and
                    // arg2, which are read here as current and total. The boxed download id
                    // travels in obj.
                    long id = (Long) msg.obj;
                    String rate = getNotiPercent(msg.arg1, msg.arg2);
                    rateMap.put(id, rate);
                    mAdapter.setDownloadRate(rateMap);
                    mAdapter.notifyDataSetChanged();
                    break;
                }
                default:
                    break;
            }
        }
    };
    
    /**
     * http请求类型
     */
    public static final int REQUEST_APP_INFO = 0; // 应用列表
    /**
     * Sent with each request through setRequestType and returned as dynamicTag in onResponse,
     * which switches on it to pick the result handler.
     */
    public static final int REQUEST_APP_RECORD = 1; // 应用点击记录
  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initView();
    }
    
    private void initView(){
    	downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
    	downloadManagerPro = new DownloadManagerPro(downloadManager);
		downloadObserver = new DownloadChangeObserver();
    	// The receiver is registered here and unregistered in onDestroy. The observer is
    	// registered only in onResume.
    	completeReceiver = new CompleteReceiver();
		/** register download success broadcast **/
		registerReceiver(completeReceiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    	mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish(); // 后退
            }
        });

        m_title = (TextView) findViewById(R.id.toolbar_title);
        m_title.setText("应用推荐");
        // 初始化排行列表
        mListView = (ListView) findViewById(R.id.listview_recommend);
        mListView.setOnItemClickListener(this);
        mAdapter = new AppRecommendAdapter(this, mAppInfoList);
        mListView.setAdapter(mAdapter);
        // Starts loading the list; the adapter stays empty until appInfoResult runs.
        appInfoRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish(); // 后退
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }
    
    /**
     * 显示下载提示框
     * @param name
     * @param url
     */
    public void showDialog(final String name,final String url,final String appId,final int position){
    	AlertDialog.Builder dialog = new AlertDialog.Builder(AppRecommendActivity.this).setTitle("应用下载").setMessage("确认下载吗?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	  			  
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {  
	              //下载
	            	downloadApp(name,url,position);
	            	// Confirming does two things: it enqueues the download and sends a click
	            	// record with the same url and app id.
	            	appRecordRequest(url, appId);
	            }  
	        });  
    			dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
   				 
	            @Override  
	            public void onClick(DialogInterface dialog, int which) {
	            	dialog.cancel();
	            }  
	        });  
    		// 创建
    		final AlertDialog alertDialog = dialog.create();
    			// 显示
    			alertDialog.show();
    	
    }
    
    /**
     * 判断应用是否安装并标记
     */
    private ArrayList<AppInfo> checkAppList(ArrayList<AppInfo> list){
    	
    	// A null or empty list is returned as is. Entries are only ever set to installed here,
    	// never back to false, so an app removed later keeps its flag within the same list.
    	if(list != null && list.size() > 0){
    		for (AppInfo info : list) {
    			if(isAvilible(this,info.getPackageName())){
    				info.setInstalled(true);
    			}
    		}
    		
    	}
    	
    	return list;
    }
    
    /**
     * 检测应用是否安装
     */
    private boolean isAvilible(Context context, String packageName) {
    	
    	final PackageManager packageManager = context.getPackageManager();
    	// Reads the full installed-package list on every call, so checkAppList does one full scan
    	// per app entry.
    	List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
    	for ( int i = 0; i < pinfo.size(); i++) {
    		if(pinfo.get(i).packageName.equalsIgnoreCase(packageName)){
    			return true;
    		}
    	}
    	
    	return false;
	}
    /**
     * 启动应用
     */
    private void startApp( String packageName, String cls) {
    	
    	Intent intent = new Intent();
    	ComponentName cn = new ComponentName(packageName, cls);
    	// When the login flag is stored, the account string is passed to the launched app under
    	// "key_login".
    	if(SharedPreferencesUtil.readBoolean("loginFlag", false)){
    		String account = SharedPreferencesUtil.readString("account", "");
    		intent.putExtra("key_login", account);
    	}
    	intent.setComponent(cn);
    	startActivity(intent);
	}
    
    /**
     * 下载apk
     */
    private void downloadApp(String name,String url ,int position){
    	
    	 DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		 //设置存储目录
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name+".apk");
		request.setTitle(name);
	    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
	    request.setVisibleInDownloadsUi(false);
	    		
		// The returned id is kept in mDownloadList for progress polling and on the clicked
		// AppInfo, so later clicks can look up its status.
		long id = downloadManager.enqueue(request);
		mDownloadList.add(id);
		mAppInfoList.get(position).setDownloadId(id);
		mAdapter.notifyDataSetChanged();
    }
    
    
    
    /**
     * 下载完成后启动安装
     */
    class CompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Uses -1 when the broadcast carries no id. This receiver gets completion broadcasts
			// for downloads from other apps too, and each one is looked up the same way.
			long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			updateView(completeDownloadId);
			int status = downloadManagerPro.getStatusById(completeDownloadId);
			//判断是否下载完成
			if(status == DownloadManager.STATUS_SUCCESSFUL){
				String apkFilePath = downloadManagerPro.getFileName(completeDownloadId);
				install(context,apkFilePath);
			}
		}
	}
    
    /**
     * 下载中
     */
    class DownloadChangeObserver extends ContentObserver {

		public DownloadChangeObserver() {
			// Passing mHandler makes onChange run on the thread that owns that Handler.
			super(mHandler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Any change under the downloads content URI triggers a poll of every id this screen
			// has queued, not only the one that changed.
			updateView(mDownloadList);
		}
	}
 
    
    /**
     * Single-id form, used by the completion receiver to post a final percentage before
     * installing.
     */
    public void updateView( long id) {
    	
		int[] bytesAndStatus = downloadManagerPro
				.getBytesAndStatus(id);
		mHandler.sendMessage(mHandler.obtainMessage(0, bytesAndStatus[0],
				bytesAndStatus[1],id));
	}
    
    public void updateView(List<Long> ids) {
 
    	if(ids != null){
    		for(long id : ids){
				int[] bytesAndStatus = downloadManagerPro
						.getBytesAndStatus(id);
				mHandler.sendMessage(mHandler.obtainMessage(0, bytesAndStatus[0],
						bytesAndStatus[1],id));
    		}
    	} 
    	
	}
    
    /**
     * 安装apk
     */
    public boolean install(Context context,String filePath) {
    	boolean started = false;
		Intent i = new Intent(Intent.ACTION_VIEW);
		File file = new File(filePath);
		// Starts the installer only for an existing, non-empty regular file; otherwise it returns
		// false and does nothing.
		if (file != null && file.length() > 0 && file.exists() && file.isFile()) {
			i.setDataAndType(Uri.parse("file://" + filePath),
							"application/vnd.android.package-archive");
			// NEW_TASK is needed because this can be called with the receiver's context rather
			// than an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
			started = true;
		}
		return started;
	}
    
   
    /**
     * 正在下载
     */
	public boolean isDownloading(int status){
		
			// Paused, pending and running all count as in progress, so onItemClick neither
			// installs nor offers a second download for them.
			if(status == DownloadManager.STATUS_PAUSED ||
				status == DownloadManager.STATUS_PENDING || 
				status == DownloadManager.STATUS_RUNNING){
			return true;
		}
		return false;
	}
	
	/**
	 * 获取进度
	 */
	public static String getNotiPercent(long current, long total) {
		int currentNumber = 0;
		// The result truncates toward zero and is capped at 100. For example, 512 of 2048 gives 25
		// and so "25%", 999 of 1000 gives 99, 3000 of 2000 gives 100, and a zero or negative value
		// gives "0%".
		if (current > 0 && total > 0) {
			if (current > total) {
				currentNumber = 100;
			} else {
				currentNumber = (int)((double) current / total * 100);
			}
		}
		StringBuilder sb = new StringBuilder(16);
		sb.append(currentNumber).append("%");
		return sb.toString();
	}
    
    @Override
	public void onResume() {
    	// Re-marks installed apps each time the screen returns, for example after the user leaves
    	// the system installer.
    	if(mAppInfoList !=null && mAppInfoList.size() >0){
    		mAppInfoList = checkAppList(mAppInfoList);
    		mAdapter.setList(mAppInfoList);
    		mAdapter.notifyDataSetChanged();
    	}
    	// Registered only while resumed and removed in onPause, so percentages stop updating while
    	// the screen is in the background.
    	getContentResolver().registerContentObserver(
    			DownloadManagerPro.CONTENT_URI, true, downloadObserver);
    	
    	super.onResume();
	}
    @Override
    public void onPause() {
    	super.onPause();
    	getContentResolver().unregisterContentObserver(downloadObserver);
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	unregisterReceiver(completeReceiver);
    }

  
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
           
        }

    }

    @Override
    public void onResponse(Object data) {

    }

    @Override
    public void onResponse(Object dynamicTag, Map data) {
        // The tag is parsed as an int; a tag that is not numeric throws NumberFormatException
        // here.
        int type = Integer.valueOf(dynamicTag.toString());
        switch (type) {
            case REQUEST_APP_INFO: {
                appInfoResult(data);
                break;
            }
            case REQUEST_APP_RECORD:{
            	appRecordResult(data);
            	break;
            }
            default:
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 显示网络错误Toast
        ToastUtil.showToast(error.toString());
    }

 
    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position,
            long id) {
        if(position >= 0){
        	ArrayList<AppInfo> infolist = mAdapter.getList();
            final AppInfo info = infolist.get(position);
            // An installed app opens only when both a start activity and a package name are
            // present; otherwise the download branch runs even for installed apps.
            if(info.isInstalled() && !TextUtils.isEmpty(info.getStartAct()) 
            		&& !TextUtils.isEmpty(info.getPackageName())){
            	startApp(info.getPackageName(),info.getStartAct() );
            }else{
            	// downloadId is 0 until downloadApp sets it, so an app never downloaded on this
            	// screen is looked up under id 0.
            	long downloadId = info.getDownloadId();
    			int status = downloadManagerPro.getStatusById(downloadId);
    			if (status == DownloadManager.STATUS_SUCCESSFUL) {
    				String apkFilePath = downloadManagerPro.getFileName(downloadId);
    				install(this,apkFilePath);
    			}else if( !isDownloading(status)){
    				showDialog(info.getName(),info.getAndUrl(),info.getId(),position );
    			}
            }
        }	
        
    }

    /**
     * 请求应用列表
     */
    protected void appInfoRequest() {

        String url = "http://api.home.news.cn/credit/recommendApps/appStore.json";
        
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("appFrom", "1");
       

        // RequestUtil appends the parameters to the url, and the request goes out as a GET with no
        // body.
        String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
        MarkedRequest r = new MarkedRequest(Request.Method.GET, totalUrl, null, this,
                this);
        r.setCharset("utf-8");
        r.setType(MarkedRequest.TYPE_ARRAY_TO_CONTENT);
        // The request type is what onResponse reads back as dynamicTag to route the result to
        // appInfoResult.
        r.setRequestType(REQUEST_APP_INFO);

        VolleyUtil.addToRequestQueue(r);
    }

    /**
     * 应用列表返回
     * 
     * @param result
     */
    protected void appInfoResult(Map<String, Object> result) {

        ArrayList<AppInfo> infos = new ArrayList<AppInfo>();
        // Reads the array under "content" as a list of maps, and each map becomes one AppInfo.
        ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>) result
                .get("content");
        for (int i = 0; i < data.size(); i++) {

            infos.add(new AppInfo(data.get(i)));
        }
        // infos is never null here, so only an empty list reaches the error toasts below.
        if (infos != null && infos.size() > 0) {
        	infos = checkAppList(infos);
            mAppInfoList = infos;
            mAdapter.setList(mAppInfoList);
            mAdapter.notifyDataSetChanged();
        } else {
            if (mAdapter != null && mAdapter.getCount() == 0) { // 列表为空时提示检查网络
                showToast("加载失败,请检查网络连接.");
            } else {
                showToast("加载失败,请稍后再试.");
            }
        }
    }

    /**
     * 记录应用点击记录
     */
    protected void appRecordRequest(String androidUrl, String appId) {

        // The reply is routed to appRecordResult, which takes no action, so the click record is
        // sent without checking the result.
        String url = "http://xuan.news.cn/cloudnews/cloudapi/mbfront/appush/calculate.htm";
        
        HashMap<String, String> param = new HashMap<String, String>();
        param.put("androidUrl", androidUrl);
        param.put("appId", appId);
       
        
        String totalUrl = RequestUtil.addBodyAsPostfix(url, param);
        MarkedRequest r = new MarkedRequest(Request.Method.GET, totalUrl, null, this,
                this);
        r.setRequestType(REQUEST_APP_RECORD);
        
        VolleyUtil.addToRequestQueue(r);
    }

    protected void appRecordResult(Map<String, Object> result) {

    }

    /**
     * 应用信息类
     */
    public class AppInfo implements BaseType, Serializable {
    
		private static final long serialVersionUID = 1L;
		
		private String id = "";
        private String icon = "";
        private String name = "";
        private String des = "";
        private String andUrl = "";
        private String iosUrl = "";
        private String packageName = "";
        private String startAct = "";
        /**
         * 0 until a download is enqueued for this entry; the value is shared with DownloadManager
         * as the lookup key.
         */
        private long downloadId;
        /**
         * False until checkAppList finds the package installed.
         */
        private boolean isInstalled;
       

        public AppInfo() {
        }

        public AppInfo(Map<String, Object> data) {
            init(data);
        }

       

        public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDes() {
			return des;
		}

		public void setDes(String des) {
			this.des = des;
		}

		public String getAndUrl() {
			return andUrl;
		}

		public void setAndUrl(String andUrl) {
			this.andUrl = andUrl;
		}

		public String getIosUrl() {
			return iosUrl;
		}

		public void setIosUrl(String iosUrl) {
			this.iosUrl = iosUrl;
		}

		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}

		public String getStartAct() {
			return startAct;
		}

		public void setStartAct(String startAct) {
			this.startAct = startAct;
		}


		public long getDownloadId() {
			return downloadId;
		}

		public void setDownloadId(long downloadId) {
			this.downloadId = downloadId;
		}

		public boolean isInstalled() {
			return isInstalled;
		}

		public void setInstalled(boolean isInstalled) {
			this.isInstalled = isInstalled;
		}

		/**
		 * String.valueOf turns a missing or null key into the text "null", not an empty string.
		 * Such a value therefore passes the TextUtils.isEmpty checks in onItemClick.
		 */
		protected void init(Map<String, Object> data) {

        		
            setId(String.valueOf(data.get("id")));
            setIcon(String.valueOf(data.get("icon")));
            setName(String.valueOf(data.get("name")));
            setDes(String.valueOf(data.get("des")));
            setAndUrl(String.valueOf(data.get("androidUrl")));
            setIosUrl(String.valueOf(data.get("icon")));
            setPackageName(String.valueOf(data.get("package")));
            setStartAct(String.valueOf(data.get("startActivity")));

        }

    }

   
}
