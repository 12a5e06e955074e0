/*
 * Column name and index for the search text that SearchInfoHelper stores and reads.
 */
package com.lorsalia.db;

import android.provider.BaseColumns;

/**
 * 搜索记录
 */
public class SearchInfoColumn implements BaseColumns {

	public static final String SEARCH_CONTENT = "content";
	
	public static final int SEARCH_CONTENT_COLUMN = 1;
}
