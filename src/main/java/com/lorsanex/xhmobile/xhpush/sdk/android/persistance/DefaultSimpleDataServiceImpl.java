package com.lorsanex.xhmobile.xhpush.sdk.android.persistance;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's own key/value store when the app registers no ISimpleDataService: kept in memory, for
 * the life of this object.
 */
public class DefaultSimpleDataServiceImpl implements ISimpleDataService
{
	private Map<String, String> data = new ConcurrentHashMap<String, String>();

	@Override
	public void put(String key, String value) throws Exception
	{
		data.put(key, value);
	}

	@Override
	public String get(String key) throws Exception
	{
		return data.get(key);
	}
}
