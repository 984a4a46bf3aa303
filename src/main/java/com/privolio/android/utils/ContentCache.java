/*
 * Keeps one SQLite table with one row per request key, holding a text body and a stored time as a
 * long. Every read goes through query, which selects a single column for one key. Each reader then
 * reads the first row and closes its cursor. getIntance opens the writable database on first use
 * and opens it again after closeAll, so the other methods can be called in any order.
 */
package com.privolio.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite cache of response bodies, keyed by the request string, with the time (ms) each was stored.
 */
public class ContentCache extends SQLiteOpenHelper {

	private static final String DB_NAME = "content_cache.db";
	private static final String TABLE = "url_cache";
	private static final String COL_URL = "url";
	private static final String COL_CONTENT = "content";
	private static final String COL_TIME = "time";

	private SQLiteDatabase mDb;

	public ContentCache(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// url is the primary key, so inserting a key that is already stored is rejected;
		// updateDBURL is the way to replace a stored row.
		db.execSQL("CREATE TABLE " + TABLE + " (" + COL_URL + " TEXT PRIMARY KEY, " + COL_CONTENT
				+ " TEXT, " + COL_TIME + " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public SQLiteDatabase getIntance() {
		// Opens the database again after closeAll or close has closed the shared handle;
		// getWritableDatabase runs onCreate the first time the file is made.
		if (mDb == null || !mDb.isOpen()) {
			mDb = getWritableDatabase();
		}
		return mDb;
	}

	public void closeAll() {
		close();
		// Clearing the handle makes the next getIntance open a fresh connection.
		mDb = null;
	}

	public boolean isDBURLExist(String url) {
		Cursor c = query(url, COL_URL);
		// moveToFirst is false when no row has the key, so a missing key gives false.
		boolean result = c.moveToFirst();
		c.close();
		return result;
	}

	/** The time the content of url was stored, in ms; 0 if there is none. */
	public long getTimeout(String url) {
		Cursor c = query(url, COL_TIME);
		long result = c.moveToFirst() ? c.getLong(0) : 0;
		c.close();
		return result;
	}

	public String getContentFromURL(String url) {
		Cursor c = query(url, COL_CONTENT);
		// A missing key gives null.
		String result = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return result;
	}

	public void addDBURL(String url, String content, String time) {
		getIntance().insert(TABLE, null, values(url, content, time));
	}

	public void updateDBURL(String url, String content, String time) {
		// Changes only the row with this key; when there is no such row, nothing is written.
		getIntance().update(TABLE, values(url, content, time), COL_URL + "=?", new String[] { url });
	}

	private Cursor query(String url, String column) {
		return getIntance().query(TABLE, new String[] { column }, COL_URL + "=?", new String[] { url },
				null, null, null);
	}

	private static ContentValues values(String url, String content, String time) {
		ContentValues cv = new ContentValues();
		cv.put(COL_URL, url);
		cv.put(COL_CONTENT, content);
		// time must be a decimal long, e.g. "1500" stores 1500; a null or non-numeric string
		// throws NumberFormatException before any row is written.
		cv.put(COL_TIME, Long.parseLong(time));
		return cv;
	}
}
