/*
 * Stores a keyword history and a list of notification timestamps in a local SQLite database and
 * exposes small insert and query calls over them. Callers create an adapter, call open() to get a
 * writable database before inserting or querying, and call close() when done. The helper is a
 * static field created by the first constructor call, so every adapter instance works on the same
 * underlying database. Keyword inserts run a duplicate lookup first, and the history read returns
 * rows ordered by numeric id.
 */
package com.norbelor.dmoshop.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.norbelor.dmoshop.interfaces.KeyInterface;
import com.norbelor.dmoshop.model.ClsKeywordHistory;
import com.norbelor.dmoshop.utility.Utility;

import java.util.ArrayList;

public class DBAdapter implements KeyInterface {

	private final Context context;
	private SQLiteDatabase db;
	/**
	 * Shared by all adapters and built once with the first context passed in; contexts passed to
	 * later constructors do not reach the helper.
	 */
	private static DatabaseHelper DBHelper = null;

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "dmoshop.db";
	private static final String TAG = "DBAdapter";

	/**
	 * @param ctx
	 *            pass your activity
	 */
	public DBAdapter(Context ctx) {
		this.context = ctx;
		if (DBHelper == null) {
			DBHelper = new DatabaseHelper(context);
		}
	}

	/**
	 * @Open DB Connection
	 * @return DBAdapter
	 * @throws SQLException
	 */
	public DBAdapter open() throws SQLException {
		// The insert methods use db without a null check, so open() must come first for them; the
		// query methods instead return empty results while db is null.
		db = DBHelper.getWritableDatabase();
		return this;
	}

	/**
	 * @Close DB Connection
	 */
	public void close() {
		// Closes the shared helper, which affects every adapter using it; the db field keeps its
		// old reference.
		DBHelper.close();
	}

	/**
	 * @insert notification created time
	 * @param notificationCreatedTime
	 * @return id
	 */
	public long insertNotificationCreatedTime(String notificationCreatedTime) {
		ContentValues cv = new ContentValues();

		cv.put("notification_created_time", notificationCreatedTime);
		// SQLiteDatabase.insert returns the new row id, or -1 if the insert fails.
		return db.insert("notification_list", "id", cv);

	}

	/**
	 * @insert KEYWORD
	 * @param keyword
	 * @return id, or 0 if the keyword was not inserted
	 */
	public long insertKeyword(String keyword) {
		long id = 0;
		// Inserts only when Utility.nullCheck accepts the keyword and no row already holds the
		// exact same text; otherwise 0 is returned and the same log line covers both reasons.
		if (Utility.nullCheck(keyword)
				&& !isKeywordAlreadyInDb(keyword, "keyword_history",
						"keyword")) {
			ContentValues cv = new ContentValues();
			cv.put("keyword", keyword);
			id = db.insert("keyword_history", "id", cv);
		} else {
			Utility.log("DBAdapter", "keyword already in db");
		}
		return id;
	}

	public ArrayList<ClsKeywordHistory> getHistoryKeywords() {
		ArrayList<ClsKeywordHistory> arrList = new ArrayList<ClsKeywordHistory>();
		if (db != null) {
			// Rows come back in numeric id order, which is insertion order for auto-assigned ids.
			String query = "Select * from keyword_history"
					+ " Order by cast(id as integer)";
			Cursor c = db.rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
					ClsKeywordHistory objKeywordHistory = new ClsKeywordHistory();
					// The integer id is stored on the model as a string.
					objKeywordHistory.setRawId(String.valueOf(c.getInt(c
							.getColumnIndex("id"))));
					objKeywordHistory.setKeyword(c.getString(c
							.getColumnIndex("keyword")));
					arrList.add(objKeywordHistory);
				} while (c.moveToNext());
			}
			c.close();
		}
		return arrList;
	}

	/**
	 * @Check whether the keyword is already stored in the given table column
	 * @param keyword
	 * @param tableName
	 * @param columnName
	 * @return true if a matching row exists
	 */
	public boolean isKeywordAlreadyInDb(String keyword, String tableName,
			String columnName) {
		boolean isAlredyInsert = false;
		if (db != null) {
			// Table and column names are concatenated into the SQL and only the keyword is bound
			// as a parameter, so callers must pass fixed identifiers.
			String query = "Select * from " + tableName + " WHERE "
					+ columnName + "  =  ?";

			Cursor c = db.rawQuery(query,
					new String[] { String.valueOf(keyword) });
			// Any matching row counts as present; the cursor is closed on both branches.
			if (c.getCount() > 0) {
				isAlredyInsert = true;
				c.close();
			} else {
				c.close();
			}
		}
		return isAlredyInsert;
	}

	/**
	 * @param int
	 * @return true if value >0
	 */
	private boolean getBoolean(int value) {

		// Zero and negative values give false.
		return value > 0;

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// An INTEGER PRIMARY KEY column aliases the SQLite rowid, so inserts that omit id get
			// the next id automatically.
			db.execSQL(" CREATE TABLE keyword_history (  id INTEGER PRIMARY KEY, keyword  TEXT )");
			db.execSQL(" CREATE TABLE notification_list (  id INTEGER PRIMARY KEY, notification_created_time  TEXT )");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only writes a warning; the method runs no SQL.
			Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
					+ newVersion + ", which will destroy all old data");

		}
	}
}
