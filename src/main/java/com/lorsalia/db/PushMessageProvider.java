/*
 * Exposes the _message_info table as a content provider under PushMessageInforColumn's authority.
 * Each operation gets a writable database from DaoBase.getInstance, using the context kept by
 * onCreate. A uri for the bare path works on the whole table with the caller's selection. A path
 * followed by a number narrows delete, query and update to the row whose MSG_ID equals that
 * number. The write methods notify observers after writing, and query does not.
 */
package com.lorsalia.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class PushMessageProvider extends ContentProvider {
	private SQLiteDatabase database;
	private Context mContext;
	private static UriMatcher uriMatcher;
	static {
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		// The "#" pattern only matches a numeric last segment, so under this code segment 1 is
		// always digits.
		uriMatcher.addURI(PushMessageInforColumn.AUTHORITY, PushMessageInforColumn.PATH, PushMessageInforColumn.CODE_ITEM_DATA);
        uriMatcher.addURI(PushMessageInforColumn.AUTHORITY, PushMessageInforColumn.PATH + "/#",PushMessageInforColumn.CODE_LIST_DATA);
	}

	@Override
	public boolean onCreate() {
		mContext = getContext();
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// The bare table path maps to the single-item MIME type and the id path to the directory
		// type.
		switch (uriMatcher.match(uri)) {
		case PushMessageInforColumn.CODE_ITEM_DATA:
			return PushMessageInforColumn.CONTENT_ITEM;
		case PushMessageInforColumn.CODE_LIST_DATA:
			return PushMessageInforColumn.CONTENT_LIST;

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
	}

	// delete方法
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		database = DaoBase.getInstance(mContext).getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case PushMessageInforColumn.CODE_ITEM_DATA:
			count = database.delete(PushMessageInforColumn.PATH, selection, selectionArgs);
			break;
		case PushMessageInforColumn.CODE_LIST_DATA:
			// Segment 0 is the table path and segment 1 the id. For .../_message_info/7 with
			// selection MSG_IS_READ=1, the clause becomes MSG_ID=7 AND(MSG_IS_READ=1).
			String id = uri.getPathSegments().get(1);
			count = database.delete(PushMessageInforColumn.PATH, PushMessageInforColumn.MSG_ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		// Observers of the uri passed in are told whether or not any row was removed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
	
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		database = DaoBase.getInstance(mContext).getWritableDatabase();
		// All rows go in one transaction. An exception rolls back and propagates, while an insert
		// that returns -1 does not stop the batch and is not counted.
		int count = 0;
		database.beginTransaction();
		try {
			for(ContentValues value : values){
				if (database.insert(PushMessageInforColumn.PATH, "", value) != -1) count++;
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();			
		}
		// One notification covers the whole batch, sent on the uri passed in.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}	

	// insert方法
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		database = DaoBase.getInstance(mContext).getWritableDatabase();
		// The uri is not matched, so any uri inserts into the table. A failed insert returns -1,
		// which then becomes the id appended to CONTENT_URI.
		long rowId = database.insert(PushMessageInforColumn.PATH, "", values);
		Uri noteUri = ContentUris.withAppendedId(PushMessageInforColumn.CONTENT_URI, rowId);
		// Notifies on the new row's uri rather than on the uri passed in.
		getContext().getContentResolver().notifyChange(noteUri, null);
		return noteUri;
	}

	// query方法
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		database = DaoBase.getInstance(mContext).getWritableDatabase();
		Cursor c;
		switch (uriMatcher.match(uri)) {
		case PushMessageInforColumn.CODE_ITEM_DATA:
			c = database.query(PushMessageInforColumn.PATH, projection, selection, selectionArgs, null, null, sortOrder);
			break;
		case PushMessageInforColumn.CODE_LIST_DATA:
			String id = uri.getPathSegments().get(1);
			// Same id rule as delete: the id goes into the clause, and the caller's selection is
			// ANDed after it.
			c = database.query(PushMessageInforColumn.PATH, projection, PushMessageInforColumn.MSG_ID + "=" + id + (!TextUtils.isEmpty(selection) ? " AND(" + selection + ")" : ""), selectionArgs, null, null, sortOrder);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI" + uri);
		}
		return c;
	}

	// update方法
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		database = DaoBase.getInstance(mContext).getWritableDatabase();
		int count;
		// As in delete, a uri ending in an id (path/#) updates only the row with that MSG_ID, narrowed
		// by the caller's selection; for any other uri the selection applies to the whole table.
		if (uriMatcher.match(uri) == PushMessageInforColumn.CODE_LIST_DATA) {
			// For .../_message_info/7 with selection MSG_IS_READ=0 and no args, this gives
			// (MSG_IS_READ=0) AND MSG_ID=? with args ["7"]. The id arg goes last because its
			// placeholder comes last.
			selection = (!TextUtils.isEmpty(selection) ? "(" + selection + ") AND " : "") + PushMessageInforColumn.MSG_ID + "=?";
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(1) });
		}
		count = database.update(PushMessageInforColumn.PATH, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
