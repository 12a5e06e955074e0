/*
 * Stores the push SDK's active-app map, inactive-app map and received-message list as JSON strings
 * in shared preferences, and reads them back with Gson. Each save method serializes the whole
 * collection and overwrites the value under its fixed key, so only the last collection passed
 * survives. A null argument is ignored and leaves the stored value as it was. Each load method
 * reads the string, parses it into the generic type, and returns null instead of throwing when
 * reading or parsing fails. XhPushService registers an instance as the SDK's persistence service.
 */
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
			String json = com.lorsalia.util.SharedPreferencesUtil.readString(KEY_ACTIVEAPPS, "");
			if (json != null && json instanceof String) {
				Gson gson = new Gson();
				// The anonymous TypeToken subclass keeps the full generic type, so Gson builds
				// MobileApp values instead of generic maps.
				activeApps = gson.fromJson(json, new TypeToken<Map<String, MobileApp>>() {
				}.getType());
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so callers get null and must handle it.
			e.printStackTrace();
		}
		return activeApps;
	}

	@Override
	public Map<String, MobileApp> loadInactiveApps() {
		Map<String, MobileApp> inactiveApps = null;
		try {
			String json = com.lorsalia.util.SharedPreferencesUtil.readString(KEY_INACTIVEAPPS, "");
			if (json != null && json instanceof String) {
				Gson gson = new Gson();
				inactiveApps = gson.fromJson(json, new TypeToken<Map<String, MobileApp>>() {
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
			String json = com.lorsalia.util.SharedPreferencesUtil.readString(KEY_MSGS, "");
			if (json != null && json instanceof String) {
				Gson gson = new Gson();
				msgs = gson.fromJson(json, new TypeToken<List<MobileRcvMessage>>() {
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
