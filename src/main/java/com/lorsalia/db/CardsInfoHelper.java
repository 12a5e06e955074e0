/*
 * Reads and writes card rows in the _cards_info table, keyed by the bankid and cardid pair or by
 * the id column. open stores the database in static fields shared by every instance, so it must
 * run before any other method, and each later call replaces what earlier ones stored.
 * insertAllCardsInfos uses isHasCardsInfo to choose insert or update per row, and the batch
 * deletes wrap the single-row deletes in one transaction.
 */
package com.lorsalia.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Set;

public class CardsInfoHelper {

	private static DaoBase mDbHelper;

	private static SQLiteDatabase mSqlDB;

	public static CardsInfoHelper open(Context context) {
		mDbHelper = DaoBase.getInstance(context);
		mSqlDB = mDbHelper.getWritableDatabase();
		return new CardsInfoHelper();
	}

	public void close() {
		if (mDbHelper != null) {
			mDbHelper.close();
		}
	}

	/**
	 * 批量插入，已存在的卡片则更新
	 * 
	 * @param list
	 * @return
	 */
	public boolean insertAllCardsInfos(List<ContentValues> list) {
		// The whole list runs in one transaction. Any exception or rejected insert rolls back every
		// row and returns false. An empty list commits nothing and returns true.
		try {
			mSqlDB.beginTransaction();
			for(ContentValues cv:list){
				if(!isHasCardsInfo(cv.getAsString("bankid"), cv.getAsString("cardid"))) {
					if (!insert(cv))
						return false;
				} else
					update(cv);
			}
			mSqlDB.setTransactionSuccessful();	
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSqlDB.endTransaction();
		}
		return false;
	}

	/**
	 * The caller passes the select part: "SELECT cardid" is run as "SELECT cardid From
	 * _cards_info", with no bound arguments.
	 */
	public Cursor queryTheCursor(String sql) {
		return mSqlDB.rawQuery(sql + " From " + "_cards_info",
				null);
	}
	
	/**
	 * True when at least one row matches both ids. A null id is bound as the text "null" through
	 * String.valueOf, and any query exception gives false.
	 */
	public boolean isHasCardsInfo(String bid,String cid) {
		boolean result = false;
		String selection = "bankid=? and cardid=?";
		try {
			Cursor cursor = mSqlDB.query("_cards_info", null,
					selection, new String[] { String.valueOf(bid), String.valueOf(cid) }, null, null, null);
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

	/**
	 * 插入
	 * 
	 * @param cv
	 * @return
	 */
	public boolean insert(ContentValues cv) {
		// SQLiteDatabase.insert returns the new row id or -1 on failure, so any positive id counts
		// as success.
		return mSqlDB.insert("_cards_info", null, cv) > 0 ? true
				: false;
	}

	/**
	 * 移除
	 * 
	 * @param id
	 * @return
	 */
	public boolean delete(int id) {
		String selection = "id" + "=" + id;
		int ret = mSqlDB.delete("_cards_info", selection, null);
		return ret > 0 ? true : false;
	}
	/**
	 * 移除
	 * 
	 * @param cid
	 * @return
	 */
	public boolean delete(String cid) {
		String selection = "cardid=?";
		int ret = mSqlDB.delete("_cards_info", selection, new String[] { String.valueOf(cid) });
		return ret > 0 ? true : false;
	}

	/**
	 * 根据数据库 id 批量移除
	 * 
	 * @param bids
	 * @return
	 */
	public boolean deleteAllCardsInfosByDBId(Set<Integer> bids) {
		// The result of each delete is ignored, so ids with no row still end in a commit and true.
		// Only an exception rolls back and returns false, and an empty set returns true.
		try {
			mSqlDB.beginTransaction();
			for (Integer bid : bids) {
				delete(bid.intValue());
			}
			mSqlDB.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSqlDB.endTransaction();
		}
		return false;
	}
	
	public boolean deleteAllCardsInfosByCardId(Set<String> cids) {
		try {
			mSqlDB.beginTransaction();
			for (String cid : cids) {
				delete(cid);
			}
			mSqlDB.setTransactionSuccessful();
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mSqlDB.endTransaction();
		}
		return false;
	}

	/**
	 * 更新
	 * 
	 * @param cv
	 * @return
	 */
	public boolean update(ContentValues cv) {
		// The match keys come from cv itself, and cv is also the set of new values, so bankid and
		// cardid are rewritten with the same values.
		String selection = "bankid=? and cardid=?";
		String[] selectionArgs = new String[] { String.valueOf(cv.getAsString("bankid")), String.valueOf(cv.getAsString("cardid")) };
		return mSqlDB.update("_cards_info", cv, selection, selectionArgs) > 0 ? true
				: false;
	}

	public boolean truncate() {
		// With no where clause every row is deleted and counted, so an already empty table gives
		// false.
		int ret = mSqlDB.delete("_cards_info", null, null);
		return ret > 0 ? true : false;
	}

}
