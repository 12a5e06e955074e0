package com.lorsalia.xhpush;

import com.lorsalia.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileApp;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.persistance.IPersistanceService;

import java.util.List;
import java.util.Map;

public class ISimpleDataServiceLocal implements IPersistanceService {

	private ISimpleDataServiceLocal simpleDataService;

	private static String KEY_ACTIVEAPPS = "activeApps";
	private static String KEY_INACTIVEAPPS = "inactiveApps";
	private static String KEY_MSGS = "msgs";

	@Override
	public void saveActiveApps(Map<String, MobileApp> activeApps) {
		if (activeApps == null) {
			return;
		}
		Gson gson = new Gson();
		com.lorsalia.util.SharedPreferencesUtil.saveString(KEY_ACTIVEAPPS, gson.toJson(activeApps));
	}

	@Override
	public void saveInactiveApps(Map<String, MobileApp> inactiveApps) {
		if (inactiveApps == null) {
			return;
		}
		Gson gson = new Gson();
		com.lorsalia.util.SharedPreferencesUtil.saveString(KEY_INACTIVEAPPS, gson.toJson(inactiveApps));
	}

	@Override
	public Map<String, MobileApp> loadActiveApps() {
		Map<String, MobileApp> activeApps = null;
		try {
			String obj = com.lorsalia.util.SharedPreferencesUtil.readString(KEY_ACTIVEAPPS, "");
			if (obj != null && obj instanceof String) {
				Gson gson = new Gson();
				activeApps = gson.fromJson(obj, new TypeToken<Map<String, MobileApp>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return activeApps;
	}

	@Override
	public Map<String, MobileApp> loadInactiveApps() {
		Map<String, MobileApp> inactiveApps = null;
		try {
			String obj1 = com.lorsalia.util.SharedPreferencesUtil.readString(KEY_INACTIVEAPPS, "");
			if (obj1 != null && obj1 instanceof String) {
				Gson gson1 = new Gson();
				inactiveApps = gson1.fromJson(obj1, new TypeToken<Map<String, MobileApp>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inactiveApps;
	}

	@Override
	public List<MobileRcvMessage> loadMsgs() {
		List<MobileRcvMessage> msgs = null;
		try {
			String obj2 = com.lorsalia.util.SharedPreferencesUtil.readString(KEY_MSGS, "");
			if (obj2 != null && obj2 instanceof String) {
				Gson gson2 = new Gson();
				msgs = gson2.fromJson(obj2, new TypeToken<List<MobileRcvMessage>>() {
				}.getType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msgs;
	}

	@Override
	public void saveMsg(List<MobileRcvMessage> msg) {
		if (msg == null) {
			return;
		}
		Gson gson = new Gson();
		com.lorsalia.util.SharedPreferencesUtil.saveString(KEY_MSGS, gson.toJson(msg));
	}
}
