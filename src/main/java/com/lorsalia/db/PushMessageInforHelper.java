/*
 * Stores and reads push messages in the _message_info table through its own DaoBase. open must be
 * called before any other method, since it creates the helper and database they use, and close
 * releases that helper. insert writes new rows marked unread, getAllMessageInfo turns rows into
 * MessageInfor objects, and hasNotReadMsg reports whether any row is still unread.
 */
package com.lorsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsalia.xhpush.MessageInfor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MessageInfor 持久化类
 */
public class PushMessageInforHelper {

	private DaoBase mDbHelper;

	private SQLiteDatabase mSqlDB;

	private final Context mContext;

	public PushMessageInforHelper(Context context) {
		this.mContext = context;
	}

	public PushMessageInforHelper open() {
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public long insert(MessageInfor message) {
		ContentValues values = new ContentValues();
		// Only the content comes from the message. The id is a random int from 0 to 99, and both
		// time fields are fixed numeric strings.
		values.put("MSG_ID", (int) (Math.random() * 100));
		values.put("MSG_EXPIRETIME", String.valueOf(20150903));
		values.put("MSG_CONTENT", message.getMsgContent());
		values.put("MSG_PUSH_TIME", String.valueOf(20150831));
		// Stored as 0, so hasNotReadMsg counts the new row as unread.
		values.put("MSG_IS_READ", 0);

		long rowid = -1;
		try {
			rowid = mSqlDB.insert(PushMessageInforColumn.PATH, null, values);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return rowid;

	}

	public boolean delete(int id) {
		String selection = "id" + "=" + id;
		// Goes through DaoBase's own delete rather than mSqlDB, matching the id column.
		int ret = mDbHelper.delete(PushMessageInforColumn.PATH, selection, null);
		return ret > 0 ? true : false;
	}

	public ArrayList<MessageInfor> getAllMessageInfo() {
		ArrayList<MessageInfor> list = new ArrayList<MessageInfor>();
		String orderBy = PushMessageInforColumn.MSG_PUSH_TIME + " DESC";
		// PROJECTION fixes the column order that the *_COLUMN indices below rely on.
		Cursor cursor = mSqlDB.query(PushMessageInforColumn.PATH,
				PushMessageInforColumn.PROJECTION, null, null, null, null, orderBy);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				MessageInfor infor = new MessageInfor();
				int msg_id = cursor.getInt(PushMessageInforColumn.MSG_ID_COLUMN);
				String msg_content = cursor.getString(PushMessageInforColumn.MSG_CONTENT_COLUMN);
				String msg_expiretime = cursor.getString(PushMessageInforColumn.MSG_EXPIRETIME_COLUMN);
				String msg_push_time = cursor.getString(PushMessageInforColumn.MSG_PUSH_TIME_COLUMN);
				int msg_is_read = cursor.getInt(PushMessageInforColumn.MSG_IS_READ_COLUMN);
				if (msg_content != null && msg_content.length() > 0) {
					infor.setMsgContent(msg_content);
					JSONObject json;
					try {
						// MSG_CONTENT holds the text insert stores; JSON with keys brand, content and
						// card gives the brand and its content. Other text throws JSONException, which
						// is logged, and the row keeps its text.
						json = new JSONObject(msg_content);
						// All three keys are read before either setter runs. An object lacking
						// card throws before any setter, so the brand stays unset and the raw text
						// stays as the content.
						String brand = json.getString("brand");
						String content = json.getString("content");
						String card = json.getString("card");
						infor.setBrandId(brand);
						infor.setMsgContent(content);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// Rows with empty content are still added, as a MessageInfor with nothing set.
				list.add(infor);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public Boolean hasNotReadMsg() {
		Boolean hasNotRead = false;
		// True when at least one row has MSG_IS_READ 0. The row count is all that is read from the
		// cursor.
		String selection = PushMessageInforColumn.MSG_IS_READ + "=0";
		Cursor cursor = mSqlDB.query(PushMessageInforColumn.PATH,
				PushMessageInforColumn.PROJECTION, selection, null, null, null, null);
		if (cursor.getCount() > 0) {
			hasNotRead = true;
		}
		cursor.close();
		return hasNotRead;
	}

}
