/*
 * Stores which staff ids belong to which group ids in a SQLite table, with one database file per
 * tenant and columns for join time and memo. Every public method is synchronized on the helper,
 * opens the database, runs its statements inside a transaction and swallows any Throwable. A
 * failure therefore shows up only as an empty or partial list, a GroupMember with unset fields, or
 * a write that is rolled back. The two add methods look up the group and staff pair before
 * inserting, because the table itself declares no key to stop duplicates.
 */
package com.cyvonia.ssc.android.phone.addressbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.ssc.android.phone.addressbook.bean.GroupMember;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GroupMemberDbHelper extends SQLiteOpenHelper {
	public static final String TAG = "respone groupmember";
	private static final int DBVERSION = 1;
	public static final String GROUP_MEMBER_TB = "groupmember";
	public static final String DB_SUFFIX = "groupmember.db";
	public static final String GROUP = "groupid";
	public static final String STAFF = "staffid";
	public static final String JOIN_TIME = "jointime";
	public static final String MEMO = "memo";
	/**
	 * Projection for the query-based reads; rows are read by column name through getColumnIndex,
	 * so the order here does not matter.
	 */
	private final String[] allColumns = { GROUP, STAFF, JOIN_TIME, MEMO };

	public GroupMemberDbHelper(Context context, String tenant) {
		this(context, null, tenant);
	}

	public GroupMemberDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
		// The file name is the tenant string followed by the suffix, so tenant "t1" opens
		// "t1groupmember.db"; a null tenant is concatenated as the text "null".
		super(context, tenant + DB_SUFFIX, factory, DBVERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every column is TEXT and there is no primary key or unique constraint. Join time is
		// written as a long and read back with getLong.
		db.execSQL("CREATE table IF NOT EXISTS " + GROUP_MEMBER_TB + " (" + GROUP + " TEXT, " + STAFF + " TEXT, "
				+ JOIN_TIME + " TEXT, " + MEMO + " TEXT)");
	}

	/**
	 * Runs only when DBVERSION is raised above an existing file's version, and changes nothing, so
	 * the existing table keeps its layout.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns every row stored for the group id, in query order. No match gives an empty list, and
	 * if reading throws part way, the rows built so far are still returned.
	 */
	public synchronized List<GroupMember> getGroupMembers(String groupid) {
		List<GroupMember> list = new ArrayList<GroupMember>();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		try {
			c = db.query(GROUP_MEMBER_TB, allColumns, GROUP + " =?", new String[] { groupid }, null, null, null);
			while (c.moveToNext()) {
				GroupMember gpMember = new GroupMember();
				gpMember.setGroupId(c.getString(c.getColumnIndex(GROUP)));
				gpMember.setStaffId(c.getString(c.getColumnIndex(STAFF)));
				gpMember.setJoinTime(c.getLong(c.getColumnIndex(JOIN_TIME)));
				gpMember.setMemo(c.getString(c.getColumnIndex(MEMO)));
				list.add(gpMember);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return list;
	}

	/**
	 * Never returns null. With no match the GroupMember comes back with its fields unset, and if
	 * several rows match, each pass overwrites the fields so the last row read wins.
	 */
	public synchronized GroupMember getGroupMember(String groupid, String staffid) {
		GroupMember gpMember = new GroupMember();
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		Cursor c = null;
		try {
			c = db.query(GROUP_MEMBER_TB, allColumns, GROUP + " =? and " + STAFF + " =?",
					new String[] { groupid, staffid }, null, null, null);
			while (c.moveToNext()) {
				gpMember.setGroupId(c.getString(c.getColumnIndex(GROUP)));
				gpMember.setStaffId(c.getString(c.getColumnIndex(STAFF)));
				gpMember.setJoinTime(c.getLong(c.getColumnIndex(JOIN_TIME)));
				gpMember.setMemo(c.getString(c.getColumnIndex(MEMO)));
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return gpMember;
	}

	/**
	 * Does nothing when the group id is empty or the list is null or empty. Each staff id is
	 * queried and inserted only when absent, with join time -1 and an empty memo. The query runs
	 * in the same transaction as the earlier inserts, so a list like ["s1","s1"] inserts one row.
	 * If any step throws, the whole batch rolls back.
	 */
	public synchronized void addGroupMemeber(String groupid, ArrayList<String> staffids) {
		if (!StringUtil.isEmpty(groupid) && staffids != null && staffids.size() > 0) {
			SQLiteDatabase db = getReadableDatabase();
			db.beginTransaction();
			Cursor c = null;
			try {
				for (int i = 0; i < staffids.size(); i++) {
					c = db.query(GROUP_MEMBER_TB, allColumns, GROUP + " =? and " + STAFF + " =?",
							new String[] { groupid, staffids.get(i) }, null, null, null);
					if (!c.moveToFirst()) {
						ContentValues cv = new ContentValues();
						cv.put(GROUP, groupid);
						cv.put(STAFF, staffids.get(i));
						cv.put(JOIN_TIME, -1L);
						cv.put(MEMO, "");
						db.insert(GROUP_MEMBER_TB, null, cv);
					}
					// Each lookup's cursor is closed before the next query reassigns c; the
					// finally block covers a cursor left open when a step throws.
					c.close();
				}
				db.setTransactionSuccessful();
			} catch (Throwable e) {

			} finally {
				if (c != null) {
					c.close();
				}
				db.endTransaction();
			}
		}

	}

	/**
	 * Single-id form of the list method, with the same empty-input check and the same -1 join time
	 * and empty memo for a new row.
	 */
	public synchronized void addGroupMemeber(String groupid, String staffid) {
		if (!StringUtil.isEmpty(groupid) && !StringUtil.isEmpty(staffid)) {
			SQLiteDatabase db = getReadableDatabase();
			db.beginTransaction();
			Cursor c = null;
			try {
				c = db.query(GROUP_MEMBER_TB, allColumns, GROUP + " =? and " + STAFF + " =?",
						new String[] { groupid, staffid }, null, null, null);
				if (!c.moveToFirst()) {
					ContentValues cv = new ContentValues();
					cv.put(GROUP, groupid);
					cv.put(STAFF, staffid);
					cv.put(JOIN_TIME, -1L);
					cv.put(MEMO, "");
					db.insert(GROUP_MEMBER_TB, null, cv);
				}
				db.setTransactionSuccessful();
			} catch (Throwable e) {

			} finally {
				if (c != null) {
					c.close();
				}
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns the whole table as a LinkedList in the order the select yields; the list is empty
	 * when the table is empty or the query fails.
	 */
	public synchronized List<GroupMember> getAllGroupMembers() {
		SQLiteDatabase db = getWritableDatabase();
		List<GroupMember> list = new LinkedList<GroupMember>();
		db.beginTransaction();
		Cursor c = null;
		try {
			c = db.rawQuery("select " + GROUP + "," + STAFF + "," + JOIN_TIME + "," + MEMO + " from "
					+ GROUP_MEMBER_TB, null);
			while (c.moveToNext()) {
				GroupMember group = new GroupMember();

				group.setGroupId(c.getString(c.getColumnIndex(GROUP)));
				group.setStaffId(c.getString(c.getColumnIndex(STAFF)));
				group.setJoinTime(c.getLong(c.getColumnIndex(JOIN_TIME)));
				group.setMemo(c.getString(c.getColumnIndex(MEMO)));

				list.add(group);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return list;
	}

	/**
	 * The select has no ORDER BY, so moveToLast reaches the last row in SQLite's result order. On
	 * an empty table the GroupMember is returned with its fields unset.
	 */
	public synchronized GroupMember getLastGroup() {
		SQLiteDatabase db = getWritableDatabase();
		GroupMember group = new GroupMember();
		db.beginTransaction();
		Cursor c = null;
		try {
			c = db.rawQuery("select " + GROUP + "," + STAFF + "," + JOIN_TIME + "," + MEMO + " from "
					+ GROUP_MEMBER_TB, null);

			if (c.moveToLast()) {

				group.setGroupId(c.getString(c.getColumnIndex(GROUP)));
				group.setStaffId(c.getString(c.getColumnIndex(STAFF)));
				group.setJoinTime(c.getLong(c.getColumnIndex(JOIN_TIME)));
				group.setMemo(c.getString(c.getColumnIndex(MEMO)));

			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			if (c != null) {
				c.close();
			}
			db.endTransaction();
		}
		return group;
	}

	/**
	 * Removes every row whose group id matches. There is no empty check here, so the statement
	 * runs with whatever id is passed.
	 */
	public synchronized void delGroup(String groupid) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + GROUP_MEMBER_TB + " where " + GROUP + " =?", new Object[] { groupid });
			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {

			db.endTransaction();
		}
	}

	public synchronized void delStaffs(String groupid, ArrayList<String> staffids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// A null group id or an empty list skips the loop, yet the empty transaction is still
			// marked successful. Each id gets its own delete, and a failure rolls back the deletes
			// already done in this call.
			if (groupid != null && staffids != null && staffids.size() > 0) {
				for (int i = 0; i < staffids.size(); i++) {
					db.execSQL("delete from " + GROUP_MEMBER_TB + " where " + GROUP + " =? and " + STAFF + " =?",
							new Object[] {groupid, staffids.get(i) });
				}
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {
			db.endTransaction();
		}
	}

	public synchronized void delStaff(String groupid, String staffid) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if (!StringUtil.isEmpty(groupid) && !StringUtil.isEmpty(staffid)) {
				db.execSQL("delete from " + GROUP_MEMBER_TB + " where " + GROUP + " =? and " + STAFF + " =?",
						new Object[] {groupid, staffid });
			}

			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Clears all rows but keeps the table, so later inserts work without onCreate running again.
	 */
	public synchronized void delete() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from " + GROUP_MEMBER_TB);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {
			db.endTransaction();
		}
	}

}
