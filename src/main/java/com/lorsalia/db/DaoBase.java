/*
 * Opens the app's SQLite file through `SQLiteOpenHelper` and creates the three tables the first
 * time it is opened. `getInstance` keeps one shared helper, and every helper is built on the
 * application context. `onUpgrade` drops all three tables and creates them again, so any version
 * change erases every stored row.
 */
package com.lorsalia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database: search history (_search_info), the user's bank cards (_cards_info) and
 * pushed messages (_message_info).
 */
public class DaoBase extends SQLiteOpenHelper {

	private static final String DB_NAME = "lorsalia.db";
	/**
	 * Raising this value makes existing installs run `onUpgrade`, which deletes all their data.
	 */
	private static final int DB_VERSION = 1;

	private static DaoBase sInstance;

	/**
	 * This is synchronized so two threads cannot each create a helper. The context is only used on
	 * the first call.
	 */
	public static synchronized DaoBase getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new DaoBase(context);
		}
		return sInstance;
	}

	public DaoBase(Context context) {
		super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// `IF NOT EXISTS` lets `onCreate` run again from `onUpgrade` without failing on a table
		// that already exists.
		db.execSQL("CREATE TABLE IF NOT EXISTS _search_info (" + SearchInfoColumn._ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + SearchInfoColumn.SEARCH_CONTENT + " TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS _cards_info (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "bankid TEXT, bankename TEXT, bankname TEXT, banklogouri TEXT, "
				+ "cardnumber TEXT, cardtype TEXT, cardid TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PushMessageInforColumn.PATH + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ PushMessageInforColumn.MSG_ID + " INTEGER, " + PushMessageInforColumn.MSG_CONTENT + " TEXT, "
				+ PushMessageInforColumn.MSG_PUSH_TIME + " TEXT, " + PushMessageInforColumn.MSG_EXPIRETIME + " TEXT, "
				+ PushMessageInforColumn.MSG_IS_READ + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS _search_info");
		db.execSQL("DROP TABLE IF EXISTS _cards_info");
		db.execSQL("DROP TABLE IF EXISTS " + PushMessageInforColumn.PATH);
		// `onCreate` runs only after all three drops, so every table comes back empty with the
		// current schema.
		onCreate(db);
	}

	/**
	 * This returns the number of deleted rows. A null `whereClause` deletes every row of the
	 * table.
	 */
	public int delete(String table, String whereClause, String[] whereArgs) {
		return getWritableDatabase().delete(table, whereClause, whereArgs);
	}
}
