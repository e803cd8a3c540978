/*
 * Keeps per-tenant sync version numbers for staff, departments and groups in a small SQLite
 * database named tenantId + "version.db". Each getter reads one column and returns 0 when there is
 * no row or the read throws. Each replace method writes one column into the row keyed by
 * VERSION_KEY, updating that row if it exists and inserting it otherwise. Every public accessor is
 * synchronized on the helper and runs inside a transaction that is committed only when no
 * exception was thrown, so a failed write leaves the table unchanged and is not reported.
 */
package com.cyvonia.ssc.android.phone.addressbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @Description 版本数据库，其中一张表存有部门，群组，人员的版本号
 */
public class VersionDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "respone version";
	public static final String VERSION_TB = "userversion";
	public static final String KEY = "key";
	public static final String DEPT_VERSION = "deptversion";
	public static final String STAFF_VERSION = "staffversion";
	public static final String GROUP_VERSION = "groupversion";
	public static final String DB_SUFFIX = "version.db";
	private static final int DBVERSION = 1;
	/**
	 * The single row's key comes from the schema version, so with DBVERSION 1 the key is the
	 * string "1".
	 */
	private static final String VERSION_KEY = String.valueOf(DBVERSION);

	public VersionDbHelper(Context context, SQLiteDatabase.CursorFactory factory,
			String tenantId) {
		// Each tenant gets its own file, e.g. tenant "t1" opens "t1version.db".
		super(context, tenantId + DB_SUFFIX, factory, DBVERSION);
	}

	public VersionDbHelper(Context context, String tenantId) {
		this(context, null, tenantId);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// One table with a text primary key; the three version columns share one row, so each
		// replace method leaves the other two columns untouched.
		db.execSQL("CREATE table IF NOT EXISTS " + VERSION_TB + " (key "
				+ "TEXT" + " unique PRIMARY KEY, " + STAFF_VERSION + " LONG, "
				+ DEPT_VERSION + " LONG, " + GROUP_VERSION + " LONG)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * The caller cannot tell a stored 0 from a missing row or a read that threw and was swallowed.
	 */
	public synchronized long getStaffVersion() {
		SQLiteDatabase db = getReadableDatabase();
		long version = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select " + STAFF_VERSION + " from "
					+ VERSION_TB, null);
			// Walks every row and keeps the last value; with the single row the replace methods
			// write, that is the row's value, and with no row it stays 0.
			while (cursor.moveToNext()) {
				version = cursor.getLong(cursor.getColumnIndex(STAFF_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
		return version;
	}

	public synchronized long getDeptVerison() {
		SQLiteDatabase db = getReadableDatabase();
		long version = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select " + DEPT_VERSION + " from "
					+ VERSION_TB, null);
			while (cursor.moveToNext()) {
				version = cursor.getLong(cursor.getColumnIndex(DEPT_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
		return version;

	}

	public synchronized long getGroupVersion() {
		SQLiteDatabase db = getReadableDatabase();
		long version = 0;
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select " + GROUP_VERSION + " from "
					+ VERSION_TB, null);
			while (cursor.moveToNext()) {
				version = cursor
						.getLong(cursor.getColumnIndex(GROUP_VERSION));
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
		return version;
	}

	/*
	 * replace staff version,always there is only one row in this db table
	 */
	public synchronized void replaceStaffVersion(long version) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(VERSION_TB, new String[] { STAFF_VERSION },
					"key " + "=?", new String[] { VERSION_KEY }, null, null,
					null);
			ContentValues cv = new ContentValues();
			cv.put(KEY, VERSION_KEY);
			cv.put(STAFF_VERSION, version);
			// cv holds only the key and this column, so update changes this column alone; on the
			// first write, the insert creates the row with the other two columns unset.
			if (cursor.getCount() > 0) {
				db.update(VERSION_TB, cv, "key " + "=?",
						new String[] { VERSION_KEY });
			} else {
				// replace works as a plain insert here because no row with this key exists yet.
				db.replace(VERSION_TB, null, cv);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
	}

	/*
	 * replace dept version,always there is only one row in this db table
	 */
	public synchronized void replaceDeptVersion(long version) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(VERSION_TB, new String[] { DEPT_VERSION },
					"key " + "=?", new String[] { VERSION_KEY }, null, null,
					null);
			ContentValues cv = new ContentValues();
			cv.put(KEY, VERSION_KEY);
			cv.put(DEPT_VERSION, version);
			if (cursor.getCount() > 0) {
				db.update(VERSION_TB, cv, "key " + "=?",
						new String[] { VERSION_KEY });
			} else {
				db.replace(VERSION_TB, null, cv);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
	}

	/*
	 * replace group version,always there is only one row in this db table
	 */

	public synchronized void replaceGroupVersion(long version) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			Cursor cursor = db.query(VERSION_TB,
					new String[] { GROUP_VERSION }, "key " + "=?",
					new String[] { VERSION_KEY }, null, null, null);
			ContentValues cv = new ContentValues();
			cv.put(KEY, VERSION_KEY);
			cv.put(GROUP_VERSION, version);
			if (cursor.getCount() > 0) {
				db.update(VERSION_TB, cv, "key " + "=?",
						new String[] { VERSION_KEY });
			} else {
				db.replace(VERSION_TB, null, cv);
			}
			cursor.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
	}
}
