/*
 * Holds the names shared by the push-message table and its content provider: the column names, the
 * table and uri path, the authority, the uri match codes and the two MIME types.
 */
package com.lorsalia.db;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 推送消息
 */
public class PushMessageInforColumn implements BaseColumns {

	public static final Uri CONTENT_URI = Uri.parse(PushMessageInforColumn.SCHEME + PushMessageInforColumn.AUTHORITY + "/" + PushMessageInforColumn.PATH);
	
	public static final String MSG_ID = "MSG_ID";
	public static final String MSG_CONTENT = "MSG_CONTENT";
	public static final String MSG_PUSH_TIME = "MSG_PUSH_TIME";
	public static final String MSG_EXPIRETIME = "MSG_EXPIRETIME";
	public static final String MSG_IS_READ = "MSG_IS_READ";
	
	/**
	 * This order must stay in step with the *_COLUMN indices below, which read cursors built from
	 * this projection by position.
	 */
	public static final String[] PROJECTION = new String[]{ 
		MSG_ID,       
		MSG_CONTENT,       
		MSG_PUSH_TIME,       
		MSG_EXPIRETIME,       
		MSG_IS_READ,
	};
	public static final int MSG_ID_COLUMN = 0;
	public static final int MSG_CONTENT_COLUMN = 1;
	public static final int MSG_PUSH_TIME_COLUMN = 2;
	public static final int MSG_EXPIRETIME_COLUMN = 3;
	public static final int MSG_IS_READ_COLUMN = 4;
	
    // 用于在 UriMatcher 中区分 URI 操作
    public static final int CODE_ITEM_DATA = 1;
    public static final int CODE_LIST_DATA = 2;
    
	public static final String AUTHORITY = "com.lorsalia.pushmessage.provider";
	public static final String PATH = "_message_info";
	public static final String SCHEME= "content://";
	
	
	/**
     * 单条数据的 MIME 类型
     */
    public static final String CONTENT_ITEM = "vnd.android.cursor.item/" + AUTHORITY;

    /**
     * 列表数据的 MIME 类型
     */
    public static final String CONTENT_LIST = "vnd.android.cursor.dir/" + AUTHORITY;
}
