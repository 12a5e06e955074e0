/*
 * Runs the push connection in a long-lived foreground service. onCreate schedules a five-minute
 * wake-up alarm and builds the client configuration from device identifiers. A bound app then
 * calls start(appKey) through the AIDL binder, which registers the SDK logger, the
 * shared-preferences persistence and the message listener, then creates the MobileClient,
 * activates the app and connects. Incoming messages are filtered by key and by the last stored
 * message ID, parsed into MessageInfor objects in msgList, and broadcast to XhPushReceiver. start
 * must run before setAppKey, setTags or stop, because those use the client it creates.
 */
package com.lorsalia.xhpush;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorsalia.constant.AreaNameContants;
import com.lorsalia.constant.SysConstants;
import com.lorsalia.util.LogUtils;
import com.lorsalia.util.SharedPreferencesUtil;
import com.lorsanex.xhmobile.xhpush.common.util.ConfigUtil;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IConnectListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.IMobileRcvMessageListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.listener.ITagKeyListener;
import com.lorsanex.xhmobile.xhpush.sdk.android.log.LogAppender;
import com.lorsanex.xhmobile.xhpush.sdk.android.log.LogEvent;
import com.lorsanex.xhmobile.xhpush.sdk.android.netty.MobileClient;
import com.lorsanex.xhmobile.xhpush.sdk.android.persistance.IPersistanceService;
import com.lorsanex.xhmobile.xhpush.sdk.android.util.MobileClientConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class XhPushService extends Service {

	// 计数器：有多少个module绑定了服务器
	private int count = 0;
	/**
	 * Null until startMonitor runs; onDestroy sets it back to null.
	 */
	private MobileClient client;
	private MobileClientConfig config;
	boolean running = true;
	private ContentResolver resolver;
	private String TAG = "XhPushService";
	/**
	 * Shared-preferences key holding the ID of the last message handled; it filters repeated
	 * deliveries and is handed to activateApp at startup.
	 */
	private String XPMSGID = "XhMsgID";
	private Boolean DEBUG = false;
	/**
	 * Reused buffer: cleared for each accepted key, refilled by analysisData, then copied into the
	 * broadcast.
	 */
	private List<MessageInfor> msgList = new ArrayList<MessageInfor>();

	@Override
	public void onCreate() {
		super.onCreate();
		setTickAlarm();
		startForeground(0, new Notification());
		// 取得DeviceId,androidId,iccid
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();
		String android_Id = android.provider.Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		String SerialNum = tm.getSimSerialNumber();
		// Joins the three identifiers with "|", e.g. "A|B|C"; a null identifier appears as the
		// text "null".
		String clientId = device_id + "|" + android_Id + "|" + SerialNum;
		if (DEBUG) {
			LogUtils.i(TAG + "   clientid", clientId);
		}
		config = new MobileClientConfig();
		config.setClientId(clientId);
		config.setHost(ConfigUtil.getString("server.host", "client"));
		config.setPort(ConfigUtil.getInteger("server.port", "client"));
		config.setHeartbeatPeriod(10);
		resolver = getContentResolver();
		// 创建了service
		if (DEBUG) {
			System.out.println("远程服务被创建了onCreate()。。。");
		}

	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			LogUtils.i(TAG, "onDestroy()远程服务被销毁了。");
		}
		stopForeground(true);
		running = false;
		// 将变量置为null
		config = null;
		client = null;
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.lorsalia.xhpush.XhPushService");
		intent.addCategory("com.lorsalia.pushservice");
		this.sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (DEBUG) {
			LogUtils.i("service start id=" + startId);
		}
	}

	/**
	 * 服务被绑定的时候的返回值
	 */
	IXhPush.Stub mBinder = new IXhPush.Stub() {
		@Override
		public void start(String appKey) throws RemoteException {
			startMonitor(appKey);
			LogUtils.i(TAG + "启动", "调用startMonitor方法");
		}

		@Override
		public void stop(String appKey) throws RemoteException {
			stopMonitor(appKey);
			LogUtils.i(TAG + "关闭", "调用stopMonitor方法");

		}

		@Override
		public void setAppKey(String appKey, String userId) throws RemoteException {
			if (DEBUG) {
				LogUtils.i(TAG, "服务中的setAppKey()被调用了。。。");
			}
			client.setUserId(appKey, userId, new ITagKeyListener() {
				@Override
				public void handle(int code) {
					if (DEBUG) {
						LogUtils.i(TAG, "服务中的 setAppKey()的ITagKeyListener返回code：" + code);
					}
				}
			});
		}

		/**
		 * 设置消息标签
		 */
		@Override
		public void setTags(String appKey, List<String> tags) throws android.os.RemoteException {
			setMsgTags(appKey, tags);
		};

	};

	/**
	 * 只要绑定服务，该方法就被调用
	 * 
	 */
	@Override
	public IBinder onBind(Intent intent) {
		count++;
		if (DEBUG) {
			LogUtils.i(TAG, "onBind(Intent intent)远程服务被绑定了。。。服务被" + count + "个活动绑定");
		}
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startIDs) {
		if (DEBUG) {
			LogUtils.i(TAG, "onStartCommand()被调用了");
		}
		// The returned mode comes from super.onStartCommand, which for a plain Service is
		// START_STICKY unless compatibility mode applies, so the system recreates the service
		// after killing it.
		flags = START_STICKY;
		return super.onStartCommand(intent, flags, startIDs);
	}

	/**
	 * 
	 * intent 　如果在绑定期间把所有客户端都断开了链接，然后也有客户端取新链接
	 */
	@Override
	public void onRebind(Intent intent) {
		count++;
		if (DEBUG) {
			System.out.println("onRebind(Intent intent)远程服务被绑定了。。。服务被" + count + "个活动绑定");
		}
		super.onRebind(intent);
	}

	/**
	 * 解除绑定服务的时候被调用
	 * intent如果想让onRebind再次被调用，return true
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		count--;
		if (DEBUG) {
			LogUtils.i(TAG, "远程服务被解除绑定了。。。服务被" + count + "个活动绑定");
		}
		// The default returns false, so binds that arrive after all clients have left go through
		// onBind again rather than onRebind.
		return super.onUnbind(intent);
	}

	/**
	 * 如果是厂商打折或者优惠类，那么以厂商的店铺id方式提供消息 如果店铺有商品打折或优惠类，那么以店铺id的方式提供消息 如果是会展等活动，那么以活动id的方式提供消息
	 * 
	 * 
	 * @param list
	 * @throws JSONException
	 */
	private void analysisData(List<MobileRcvMessage> list) throws JSONException {
		String Type = null;

		for (Iterator<MobileRcvMessage> iterator = list.iterator(); iterator.hasNext();) {
			MobileRcvMessage mobileRcvMessage = iterator.next();
			MessageInfor infor = new MessageInfor();
			String content = mobileRcvMessage.getContent();
			if (content != null && content.length() > 0) {
				JSONObject json = new JSONObject(content);
				Type = json.getString("activityType");
				switch (Integer.valueOf(Type)) {
				case 10:
					infor = producerMsg(json.getString("content"));
					break;
				case 20:
					infor = shopMsg(json.getString("content"));
					break;
				case 30:
					infor = activityMsg(json.getString("content"));
					break;
				default:
					break;
				}
				// Set after the switch so the type is recorded even for unknown values, which
				// leave the other fields empty.
				infor.setType(Integer.valueOf(Type));
				msgList.add(infor);
			}
		}
	}

	/**
	 * Type 30
	 * 
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	private MessageInfor activityMsg(String content) throws JSONException {
		// The nested payload must hold activityID and content; getString throws if either is
		// missing.
		JSONObject msgContent = new JSONObject(content);
		MessageInfor infor = new MessageInfor();
		infor.setActivityIdID(msgContent.getString("activityID"));
		infor.setMsgContent(msgContent.getString("content"));
		return infor;
	}

	/**
	 * Type 20
	 * 
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	private MessageInfor shopMsg(String content) throws JSONException {
		// Also needs storeId and distance; distance is kept as text.
		JSONObject msgContent = new JSONObject(content);
		MessageInfor infor = new MessageInfor();
		infor.setActivityIdID(msgContent.getString("activityID"));
		infor.setStoreId(msgContent.getString("storeId"));
		infor.setDistince(msgContent.getString("distance"));
		infor.setMsgContent(msgContent.getString("content"));
		return infor;
	}

	/**
	 * Type 10
	 * 
	 * @param content
	 * @return
	 * @throws JSONException
	 */
	private MessageInfor producerMsg(String content) throws JSONException {
		JSONObject msgContent = new JSONObject(content);
		MessageInfor infor = new MessageInfor();
		infor.setActivityIdID(msgContent.getString("activityID"));
		infor.setBrandId(msgContent.getString("brandId"));
		infor.setMsgContent(msgContent.getString("content"));
		return infor;
	}

	/**
	 * 将消息内容广播到同一的Action
	 * 
	 * @param list
	 */
	public void sendMessage(List<MessageInfor> list) {
		// The action and package match what XhPushReceiver checks, and the list travels as a
		// Serializable extra under SysConstants.MSGLIST.
		Intent intent = new Intent();
		intent.setPackage(getPackageName());
		intent.setAction("com.lorsalia.xhpush.Xh_PushService");
		intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		intent.addCategory("com.lorsalia.xhpush");
		Bundle bundle = new Bundle();
		bundle.putSerializable(SysConstants.MSGLIST, (Serializable) list);
		intent.putExtras(bundle);
		sendBroadcast(intent);
	}

	/**
	 * Service中服务器连接对象
	 * 
	 * @param appKey
	 */
	private void startMonitor(String appKey) {
		// SDK日志记录
		ApplicationContext.setBean(LogAppender.class, new LogAppender() {
			@Override
			public void append(LogEvent logEvent) {
				if (DEBUG) {
					LogUtils.i(TAG + "sdk", logEvent.toString());
				}
			}
		});
		// 持久化的方法
		ApplicationContext.setBean(IPersistanceService.class, new ISimpleDataServiceLocal());
		// 消息推送监听器
		ApplicationContext.setBean(IMobileRcvMessageListener.class, new IMobileRcvMessageListener() {
			@Override
			public void handle(Map<String, List<MobileRcvMessage>> rcvMessages) {
				if (DEBUG) {
					LogUtils.i(TAG, "有消息被推送过来，setMobileRcvMessageListener");
				}

				// Each key maps to a list of messages; keys missing from AreaNameContants.RESMAPs
				// are skipped.
				for (String key : rcvMessages.keySet()) {
					String pagekageName = AreaNameContants.RESMAPs.get(key);
					List<MobileRcvMessage> list = rcvMessages.get(key);
					long breID = SharedPreferencesUtil.readLong(XPMSGID, 0);
					// Only the first message's ID is compared: with 57 stored and a first ID of
					// 58, the batch is handled and 58 is saved, so a redelivery of 58 is ignored.
					// A batch whose first ID is 57 or lower is dropped whole.
					long nowID = list.get(0).getMessageId();
					if (DEBUG) {
						LogUtils.i(TAG, "nowID " + nowID + " breID " + breID);
					}
					// 包名存在 并且当前消息ID大于上次记录的ID号
					if (pagekageName != null && nowID > breID) {
						msgList.clear();
						MobileRcvMessage msg = rcvMessages.get(key).get(0);
						if (DEBUG) {
							LogUtils.i(TAG, "content:" + msg.getContent() + "   messsageId:" + msg.getMessageId()
									+ "appkey:" + msg.getAppKey());
						}
						// 把当前消息ID号记录到本地
						SharedPreferencesUtil.saveLong(XPMSGID, nowID);
						// 推送过来的消息特殊处理
						try {
							// 将消息内容读取出来，然后将信息通过Bundle和广播的方式，告诉使用该SDK的android应用程序。
							analysisData(list);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A copy: the next delivery refills msgList while the receiver may not have read it yet.
						sendMessage(new ArrayList<MessageInfor>(msgList));

					}
				}
			}
		});

		client = MobileClient.getInstance(config);

		// appKey在使用该SDK的应用程序启动的时候发送过来
		long msgID = SharedPreferencesUtil.readLong(XPMSGID, 0);
		client.activateApp(appKey, msgID);

		// client获得连接
		if (!client.isActive()) SharedPreferencesUtil.saveInt("serviceCode", -1);
		client.start(new IConnectListener() {
			@Override
			public void handle(int code) {
				SharedPreferencesUtil.saveInt("serviceCode", code);
				if (DEBUG) {
					LogUtils.i(TAG, "start 函数请求返回code" + code);
				}

			}
		});
	}

	/**
	 * 设置当前消息推送的Tags
	 * 
	 * @param appName
	 * @param tags
	 */
	private void setMsgTags(final String appName, List<String> tags) {
		// 设置消息标签，服务端会基于该标签进行消息的推送

		Set<String> _tagKeys = new HashSet<String>();
		// The set drops duplicate tags before they go to the server.
		_tagKeys.addAll(tags);
		if (DEBUG) {
			LogUtils.i("setMsgTags 调用了");
		}
		client.setTags(appName, _tagKeys, new ITagKeyListener() {
			@Override
			public void handle(int code) {
				if (DEBUG) {
					LogUtils.i(TAG, "服务中的 setTags()的ITagKeyListener返回code：" + code);
				}
			}
		});
	}

	/**
	 * 当当前App退出的时候，取消订阅并取消消息接收
	 * 
	 * @param appName
	 */
	private void stopMonitor(String appName) {
		client.inactivateApp(appName);
		if (DEBUG) {
			LogUtils.i(TAG, "服务中的stop(appName)被调用了。。。");
		}
	}

	protected PendingIntent tickPendIntent;
	protected TickAlarmReceiver tickAlarmReceiver = new TickAlarmReceiver();

	/**
	 * Schedules the TickAlarmReceiver wake-up: the first alarm fires at once and then every 300000
	 * ms (5 × 60 × 1000).
	 */
	protected void setTickAlarm() {
		// 启动Alarm Manager
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);// 获取一个AlarmManager的引用。
		// 指定一个要启动的Intent
		Intent intent = new Intent(this, TickAlarmReceiver.class); 
		// Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every onCreate,
		// so setRepeating replaces the earlier alarm rather than stacking another.
		tickPendIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 取系统时间
		long firstTime = System.currentTimeMillis();
		// 每隔五分钟响应
		int SCHEDULE = 5 * 60 * 1000;
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, SCHEDULE, tickPendIntent);
	}
}
