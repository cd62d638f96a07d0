/*
 * Stores call records in one SQLite table and reads them back as vectors of CallInformation,
 * newest first. open must run before any insert, query or delete, since they all use the database
 * handle it sets; close releases it through the helper. The state values 1, 2 and 3 select
 * received, dialed and missed rows in the filtered reads and deletes.
 */
package com.ralverel.dialer.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

/**
 * The call log, kept in the dialer's SQLite database.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "dialer.db";
	/**
	 * Raising this number makes onUpgrade drop and recreate the table, losing every stored call.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_CALLLOG = "calllog";
	/** Calls older than this are removed from the log, in milliseconds (30 days) */
	public static final long CALLLOG_MAX_AGE = 30L * 24 * 60 * 60 * 1000;

	private final DatabaseHelper mHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is never read back. The expiry delete compares time with
			// System.currentTimeMillis, so it must hold epoch milliseconds.
			db.execSQL("CREATE TABLE " + TABLE_CALLLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, number TEXT,"
					+ " time INTEGER, duration INTEGER, state INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLLOG);
			onCreate(db);
		}
	}

	public DBAdapter(Context context) {
		mHelper = new DatabaseHelper(context);
	}

	public DBAdapter open() {
		mDb = mHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mHelper.close();
	}

	public void addCallInfoToDB(CallInformation info) {
		ContentValues values = new ContentValues();
		values.put("name", info.getName());
		values.put("number", info.getPhoneNo());
		values.put("time", info.getTime());
		values.put("duration", info.getDuration());
		values.put("state", info.getState());
		mDb.insert(TABLE_CALLLOG, null, values);
	}

	public Vector<CallInformation> getCallList() {
		return getList(null);
	}

	public Vector<CallInformation> getDialCallList() {
		return getList("state = 2");
	}

	public Vector<CallInformation> getMissedCallList() {
		return getList("state = 3");
	}

	private Vector<CallInformation> getList(String selection) {
		Vector<CallInformation> list = new Vector<CallInformation>();
		// A null selection reads every row. Columns are read below by index, so their order here
		// must match those getters.
		Cursor cursor = mDb.query(TABLE_CALLLOG, new String[] { "name", "number", "time", "duration", "state" },
				selection, null, null, null, "time DESC");
		while (cursor.moveToNext()) {
			CallInformation info = new CallInformation();
			info.setName(cursor.getString(0));
			info.setPhoneNo(cursor.getString(1));
			info.setTime(cursor.getLong(2));
			info.setDuration(cursor.getLong(3));
			info.setState(cursor.getInt(4));
			list.add(info);
		}
		cursor.close();
		return list;
	}

	public void removeCallLogExpiredEntries() {
		// E.g. with now = 3,000,000,000 the cutoff is 408,000,000; rows with an earlier time are
		// deleted, and a row exactly at the cutoff stays.
		mDb.delete(TABLE_CALLLOG, "time < ?", new String[] { Long.toString(System.currentTimeMillis() - CALLLOG_MAX_AGE) });
	}

	public void removeAllCallLogEntries() {
		mDb.delete(TABLE_CALLLOG, null, null);
	}

	public void removeDialedCallLogEntries() {
		mDb.delete(TABLE_CALLLOG, "state = 2", null);
	}

	public void removeReceivedCallLogEntries() {
		mDb.delete(TABLE_CALLLOG, "state = 1", null);
	}

	public void removeMissedCallLogEntries() {
		mDb.delete(TABLE_CALLLOG, "state = 3", null);
	}
}
