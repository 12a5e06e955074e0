/*
 * Stores the SDK's active apps, inactive apps and received messages as JSON strings under three
 * fixed keys in a string key-value store, using fastjson in both directions. The store comes from
 * ApplicationContext if a bean is registered there; otherwise the constructor creates a default
 * one. Saves skip null or empty input, so an empty collection never overwrites what was stored.
 * Loads return null when the key holds nothing or parsing fails. Exceptions from the store or the
 * parser are printed and swallowed, never passed to the caller.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.persistance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileApp;
import com.lorsanex.xhmobile.xhpush.common.vo.mobile.MobileRcvMessage;
import com.lorsanex.xhmobile.xhpush.sdk.android.context.ApplicationContext;

import java.util.List;
import java.util.Map;

public class DefaultPersistanceServiceImpl implements IPersistanceService
{
	private static String KEY_ACTIVEAPPS = "activeApps";
	private static String KEY_INACTIVEAPPS = "inactiveApps";
	private static String KEY_MSGS = "msgs";

	/**
	 * Looked up when the field is initialized, before the constructor body runs, and null if no
	 * bean was registered.
	 */
	private ISimpleDataService simpleDataService = ApplicationContext.getBean(ISimpleDataService.class);

	public DefaultPersistanceServiceImpl()
	{
		if (simpleDataService == null)
			simpleDataService = new DefaultSimpleDataServiceImpl();
	}

	@Override
	public void saveActiveApps(Map<String, MobileApp> activeApps)
	{
		// Returning early keeps the previously stored value, so an emptied map cannot be persisted
		// through this method.
		if (activeApps == null || activeApps.size() == 0)
			return;

		try
		{
			simpleDataService.put(KEY_ACTIVEAPPS, JSON.toJSONString(activeApps));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void saveInactiveApps(Map<String, MobileApp> inactiveApps)
	{
		if (inactiveApps == null || inactiveApps.size() == 0)
			return;
		try
		{
			simpleDataService.put(KEY_INACTIVEAPPS, JSON.toJSONString(inactiveApps));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Map<String, MobileApp> loadActiveApps()
	{
		try
		{
			// A null result means the key was never written, and the method falls through to
			// return null.
			String activeAppStr = simpleDataService.get(KEY_ACTIVEAPPS);
			if (activeAppStr != null && activeAppStr instanceof String)
			{
				// The anonymous TypeReference carries the generic map type, so fastjson builds
				// MobileApp values rather than plain JSON objects.
				return JSON.parseObject(activeAppStr,
						new TypeReference<Map<String, MobileApp>>() {});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public Map<String, MobileApp> loadInactiveApps()
	{
		try
		{
			String inactiveAppStr = simpleDataService.get(KEY_INACTIVEAPPS);
			if (inactiveAppStr != null && inactiveAppStr instanceof String)
			{
				return JSON.parseObject(inactiveAppStr,
						new TypeReference<Map<String, MobileApp>>() {});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public List<MobileRcvMessage> loadMsgs()
	{
		try
		{
			String msgStr = simpleDataService.get(KEY_MSGS);
			if (msgStr != null && msgStr instanceof String)
			{
				// Same pattern as the app loads, but the TypeReference asks for a list of
				// MobileRcvMessage.
				return JSON.parseObject(msgStr,
						new TypeReference<List<MobileRcvMessage>>() {});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void saveMsg(List<MobileRcvMessage> msg)
	{
		// As with the app saves, an empty list leaves whatever message list was stored before.
		if (msg == null || msg.size() == 0)
			return;
		try
		{
			simpleDataService.put(KEY_MSGS, JSON.toJSONString(msg));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
