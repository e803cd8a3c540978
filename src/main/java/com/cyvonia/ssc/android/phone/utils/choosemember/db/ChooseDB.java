/*
 * Keeps a per-tenant SQLite store with two tables: recently chosen staff ids, capped at the 20
 * newest, and a manager id list that is replaced as a whole. Each row uses its id as the primary
 * key and stores the write time in createtime, and every read orders by that column, newest first.
 * Public writers go through private single-row replace helpers, and replace(String) then trims the
 * recent table through deleteStaff. All methods are synchronized on the instance, so the nested
 * calls re-enter the same lock.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;

import java.util.ArrayList;

public class ChooseDB extends SQLiteOpenHelper {

    private static final int DBVERSION = 1;
    public static final String TAG = "respone aa";
    public static final String DB_SUFFIX = "choose.db";
    public static final String USALUSE_INFO_TB = "recenty_use";
    public static final String MANAGER_INFO_TB = "manager_info";
    public static final String TABLEID = "recentyid";
    public static final String STAFFID = "staffid";
    public static final String MANAGERID = "mangerid";
    public static final String CREATETIME = "createtime";
    public static final String EXTENDS = "extends";
    /**
     * 获取最近联系人staffid列表(只有staffid)
     *
     */
    public synchronized ArrayList<String> getUsualuseStaffId() {
        ArrayList<String> staffIds = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        // Any failure inside the query is swallowed, so callers get whatever ids were read before
        // it, possibly an empty list.
        try {
            String sql = "SELECT " + STAFFID + " FROM " + USALUSE_INFO_TB
                    + " ORDER BY " + CREATETIME + " DESC";
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(STAFFID));
                staffIds.add(id);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            database.endTransaction();
        }
        return staffIds;
    }

    /**
     * 获取最近联系人id列表(tableid)
     *
     */
    public synchronized ArrayList<String> getTableId() {
        ArrayList<String> tableids = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        try {
            // The descending order is what deleteStaff relies on: index 20 onward holds the oldest
            // rows.
            String sql = "SELECT " + TABLEID + " FROM " + USALUSE_INFO_TB
                    + " ORDER BY " + CREATETIME + " DESC";
            Cursor cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                String id = cursor.getString(cursor.getColumnIndex(TABLEID));
                tableids.add(id);
            }
            cursor.close();
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            database.endTransaction();
        }
        return tableids;
    }

    /**
     * The id is stored as both tableid and staffid. Because tableid is the primary key, SQLite
     * REPLACE overwrites an existing row for the same id. Choosing a staff member again therefore
     * refreshes its createtime and moves it to the front, rather than adding a duplicate.
     */
    private synchronized void replaceStaff(String recode) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TABLEID, recode);
            values.put(STAFFID, recode);
            values.put(CREATETIME, System.currentTimeMillis());
            database.replace(USALUSE_INFO_TB, null, values);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 获取管理员信息(只有userid)
     *
     */
    public synchronized ArrayList<String> getManagerId() {
        ArrayList<String> managerIds = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();
        database.beginTransaction();
        String sql = "SELECT " + MANAGERID + " FROM " + MANAGER_INFO_TB+ " ORDER BY " + CREATETIME + " DESC";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndex(MANAGERID));
            managerIds.add(id);
        }
        cursor.close();
        database.setTransactionSuccessful();
        database.endTransaction();
        return managerIds;
    }

    /**
     * Same upsert as replaceStaff, but on the manager table, keyed by the manager id.
     */
    private synchronized void replaceManager(String recode) {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(TABLEID, recode);
            values.put(MANAGERID, recode);
            values.put(CREATETIME, System.currentTimeMillis());
            database.replace(MANAGER_INFO_TB, null, values);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            database.endTransaction();
        }
    }
    /**
     * 清空后重新写入管理员列表
     *
     */
    public synchronized void replaceManager(ArrayList<String> staffIDs) {
        // A null or empty list returns before deleteManger, so the old manager list stays.
        // Otherwise the table is cleared and ids are written in list order, each in its own
        // transaction. A duplicate id collapses into one row.
        if (staffIDs == null || staffIDs.size() <= 0) return;
        deleteManger();
        for (int i = 0; i < staffIDs.size(); i++) {
            String id = staffIDs.get(i);
            replaceManager(id);
        }
    }
    /**
     * 清空表数据
     *
     */
    public synchronized void deleteManger() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.beginTransaction();
        try {
            database.delete(MANAGER_INFO_TB, null, null);
            database.setTransactionSuccessful();
        } catch (Throwable e) {
        } finally {
            database.endTransaction();
        }
    }

    /**
     * 添加单个最近联系人信息
     *
     */
    public synchronized void replace(String recode) {
        // Insert first, then trim: with 20 rows stored, adding a new id makes 21 and deleteStaff
        // removes the oldest one.
        replaceStaff(recode);
        deleteStaff();
    }

    public synchronized void replace(ArrayList<Staff> staffs){
        // Each staff goes through replace(String), so the trim runs after every insert and the cap
        // of 20 holds throughout. Later entries get timestamps no earlier than those before them.
        if (staffs == null || staffs.size() <= 0) return;
        for (int i = 0; i < staffs.size(); i++){
            Staff staff = staffs.get(i);
            String id = staff.getId();
            replace(id);
        }
    }

    /**
     * 删除多出的最近联系人(只保留最新的20条)
     *
     */
    private synchronized void deleteStaff() {
        // Example: 23 rows, newest first, give indices 0 to 22, and the loop deletes indices 20,
        // 21 and 22, the three oldest, one transaction per row.
        ArrayList<String> tableids = getTableId();
        if (tableids.size() > 20){
            for (int i = 20; i < tableids.size(); i++){
                String tID = tableids.get(i);
                SQLiteDatabase database = this.getWritableDatabase();
                database.beginTransaction();
                try {
                    database.delete(USALUSE_INFO_TB, TABLEID + " =?", new String[]{tID});
                    database.setTransactionSuccessful();
                } catch (Throwable e) {
                } finally {
                    database.endTransaction();
                }
            }
        }

    }

    public ChooseDB(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
        // The tenant string prefixes the file name, so tenant "a" opens "achoose.db" and each
        // tenant gets a separate database.
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
    }

    public ChooseDB(Context context, String tenant) {
        this(context, null, tenant);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both tables share one layout. The unique primary key on tableid is what makes the
        // replace helpers behave as upserts.
        String sql_usual = "CREATE table IF NOT EXISTS " + USALUSE_INFO_TB + " ("
                + TABLEID + " TEXT unique PRIMARY KEY, " + STAFFID + " TEXT, " + CREATETIME + " TEXT, "
                + EXTENDS + " TEXT)";
        db.execSQL(sql_usual);
        String sql_manager = "CREATE table IF NOT EXISTS " + MANAGER_INFO_TB + " ("
                + TABLEID + " TEXT unique PRIMARY KEY, " + MANAGERID + " TEXT, " + CREATETIME + " TEXT, "
                + EXTENDS + " TEXT)";
        db.execSQL(sql_manager);
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
