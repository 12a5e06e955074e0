/*
 * String key-value store that the persistence layer writes JSON into.
 */
package com.lorsanex.xhmobile.xhpush.sdk.android.persistance;

/**
 * 简易数据存取服务
 */
public interface ISimpleDataService
{
	public abstract void put(String key, String value) throws Exception;

	public abstract String get(String key) throws Exception;
}
