/*
 * Keeps distinct search strings in the _search_info table. open must run first, since it creates
 * the DaoBase and database every other method uses. insertSearchInfo checks isHasSearchInfo before
 * inserting, and getSearchInfoList reads all rows into SearchInfo objects through the two cursor
 * helpers below.
 */
package com.lorsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorsalia.module.search.model.SearchInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SearchInfo 持久化 
 *
 */
public class SearchInfoHelper {

	private DaoBase mDbHelper;

	private SQLiteDatabase mSqlDB;

	private final Context mContext;

	public SearchInfoHelper(Context context) {
		this.mContext = context;
	}

	public SearchInfoHelper open() {
		mDbHelper = new DaoBase(mContext);
		mSqlDB = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	public long insertSearchInfo(SearchInfo searchInfo) {
		long insertCount = -1;
		// The content becomes text through String.valueOf, so a null content is stored and matched
		// as "null". Returns -1 when the text already exists or the insert throws, and otherwise
		// the new row id.
		if (!isHasSearchInfo(String.valueOf(searchInfo.getSearchContent()))) {
			ContentValues values = new ContentValues();
			values.put(SearchInfoColumn.SEARCH_CONTENT, String.valueOf(searchInfo.getSearchContent()));
			try {
				insertCount = mSqlDB.insert("_search_info", null, values);
			} catch (Exception ex) {
			}
		}
		return insertCount;
	}

	public boolean isHasSearchInfo(String content) {
		boolean result = false;
		String selection = SearchInfoColumn.SEARCH_CONTENT + "=?";
		try {
			// Any query exception is swallowed and reported as not present.
			Cursor cursor = mSqlDB.query("_search_info", null, selection, new String[] { String.valueOf(content) }, null, null, null);
			if (null != cursor) {
				if (cursor.moveToFirst()) {
					result = true;
				}
				cursor.close();
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public int getSearchInfoCount() {
		Cursor cursor = null;
		try {
			cursor = mSqlDB.query("_search_info", null, null, null, null, null, null);
		} catch (Exception ex) {
		}
		// A failed query gives 0 instead of throwing.
		if (cursor == null) {
			return 0;
		}
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public List<SearchInfo> getSearchInfoList() {
		return selectSearchListInfosFromCursor(null, null, null, null);
	}

	private List<SearchInfo> selectSearchListInfosFromCursor(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		try {
			// The list call passes null selection and sort order, so every row is read in SQLite's
			// default order.
			cursor = mSqlDB.query("_search_info", null, selection, null, null, null, sortOrder);
		} catch (Exception ex) {
		}
		// A failed query yields an immutable empty list.
		return cursor == null ? Collections.<SearchInfo> emptyList() : selectSearchListInfoFromCursor(cursor);
	}

	private List<SearchInfo> selectSearchListInfoFromCursor(Cursor cursor) {
		List<SearchInfo> list = new ArrayList<SearchInfo>();
		if (null != cursor) {
			// Builds one SearchInfo per row, then closes the cursor.
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					SearchInfo searchInfo = new SearchInfo();
					this.Cursor2SearchInfo(searchInfo, cursor);
					list.add(searchInfo);
					cursor.moveToNext();
				}
			}
			cursor.close();
		} else {
			list = Collections.emptyList();
		}
		return list;
	}

	public boolean truncate() {
		// Returns false when the table was already empty, since no rows were deleted.
		int ret = mSqlDB.delete("_search_info", null, null);
		return ret > 0 ? true : false;
	}
	
	public void Cursor2SearchInfo(SearchInfo info, Cursor cursor) {
		// Looks the column up by name, so any cursor that includes the content column works,
		// whatever its column order.
		info.setSearchContent(cursor.getString(cursor.getColumnIndex(SearchInfoColumn.SEARCH_CONTENT)));
	}

}
