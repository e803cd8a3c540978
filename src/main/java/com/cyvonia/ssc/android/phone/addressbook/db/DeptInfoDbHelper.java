/*
 * Keeps a per-tenant SQLite table of departments, with one row per department id and each
 * department's display order packed as JSON into the memo column. Writes use insert-or-replace,
 * which also clears the delete flag. Deletes only set isdelete to the text "true", and filtered
 * readers match the text "false". Every public method is synchronized on the helper and runs in
 * its own transaction. A caught failure rolls back that method's writes, while readers return
 * whatever they had built before the failure.
 */
package com.cyvonia.ssc.android.phone.addressbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeptInfoDbHelper extends SQLiteOpenHelper {
    public static final String DEPTINFO_TB = "deptinfo";
    /**
     * Appended to the tenant string to form the database file name, so tenant "t1" opens
     * "t1deptinfo.db" and each tenant gets its own file.
     */
    public static final String DB_SUFFIX = "deptinfo.db";
    public static final String DEPT = "deptid";
    public static final String DEPTNAME = "deptname";
    public static final String PARENT = "parentid";
    public static final String MEMO = "memo";
    /**
     * Key inside the memo JSON, not a table column; memo {"order":5} yields an order of 5.
     */
    public static final String ORDER = "order";
    private static final int DBVERSION = 1;
    public static final String ISDELETE = "isdelete";
    public static final String TAG = "respone deptinfo";

    /**
     * Columns read by every row-building query; values are looked up by name through
     * getColumnIndex, so the order here does not matter.
     */
    private final String[] allColumns = new String[]{DEPT, DEPTNAME, PARENT, ISDELETE, MEMO};

    public DeptInfoDbHelper(Context context, String tenant) {
        this(context, null, tenant);
    }

    public DeptInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // isdelete is stored as text and compared against String.valueOf(false), which is "false",
        // by the filtered queries, so writers have to keep using that Boolean string form.
        db.execSQL("CREATE table IF NOT EXISTS deptinfo (deptid TEXT unique PRIMARY KEY, parentid TEXT, " +
                "deptname TEXT, isdelete TEXT, memo TEXT)");
    }

    /**
     * Version is 1 and this hook is empty, so raising DBVERSION without adding code here leaves
     * the existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the department with this id, or null when no row matches; a soft-deleted row is
     * still returned, with its delete flag set.
     */
    public synchronized Dept getDept(String deptid) {
        Dept dept = null;
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.query(DEPTINFO_TB, allColumns, "deptid =?", new String[]{deptid},
                    null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndex(DEPT));
                String name = c.getString(c.getColumnIndex(DEPTNAME));
                String superid = c.getString(c.getColumnIndex(PARENT));
                String memo = c.getString(c.getColumnIndex(MEMO));
                // Boolean.valueOf is true only for "true" ignoring case, so a null or any other
                // text reads as not deleted.
                boolean isDelete = Boolean.valueOf(c.getString(c.getColumnIndex(ISDELETE)));
                // -1 means no order. It stays -1 when memo is empty, when memo is not valid JSON
                // (the error is printed and skipped), or when memo lacks a numeric order key; for
                // example, memo "{}" gives -1.
                long order = -1;
                if(!StringUtil.isEmpty(memo)) {
                    try {
                        JSONObject o = new JSONObject(memo);
                        if(o != null) {
                            order = o.optLong(ORDER, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dept = new Dept(id, name, superid,order);
                dept.setMemo(memo);
                dept.setDelete(isDelete);
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored, the result so far is returned
        } finally {
            db.endTransaction();
        }
        return dept;
    }

    /**
     * Returns the name for the id, or an empty string when no row matches or the query fails; the
     * delete flag is not checked.
     */
    public synchronized String getDeptName(String deptid){
        String deptname = "";
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.query(DEPTINFO_TB, new String[]{DEPTNAME}, "deptid =?", new String[]{deptid},
                    null, null, null);
            if (c.moveToFirst()) {
                deptname = c.getString(c.getColumnIndex(DEPTNAME));
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored, the result so far is returned
        } finally {
            db.endTransaction();
        }
        return deptname;
    }

    /**
     * Inserts or overwrites every department in one transaction, so a failure on any element rolls
     * back the whole batch, including rows written before it.
     */
    public synchronized void replaceDept(List<Dept> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Dept u : list) {
                ContentValues values = new ContentValues();
                values.put(DEPT, u.getId());
                values.put(DEPTNAME, u.getName());
                values.put(PARENT, u.getSuperId());
                // Replacing a row also revives a soft-deleted department, since the flag is
                // written back as "false".
                values.put(ISDELETE, String.valueOf(false));
                // Only the order is kept in memo, and this fresh object overwrites any other memo
                // content on an existing row; for example, order 3 is stored as {"order":3}.
                JSONObject o = new JSONObject();
                try {
                    o.put(ORDER, u.getOrder());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                values.put(MEMO, o.toString());
                // replace is insert-or-replace on the deptid primary key, so an existing id is
                // overwritten as a whole row rather than duplicated.
                db.replace(DEPTINFO_TB, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Single-item form of the batch write above, with the same field mapping and the same revival
     * of soft-deleted rows.
     */
    public synchronized void replaceDept(Dept u) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(DEPT, u.getId());
            values.put(DEPTNAME, u.getName());
            values.put(PARENT, u.getSuperId());
            values.put(ISDELETE, String.valueOf(false));
            JSONObject o = new JSONObject();
            try {
                o.put(ORDER, u.getOrder());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            values.put(MEMO, o.toString());
            db.replace(DEPTINFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns all rows when isShowDel is true, otherwise only rows whose isdelete text is exactly
     * "false"; an empty table gives an empty list, not null.
     */
    public synchronized List<Dept> getDepts(boolean isShowDel) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Dept> list = new ArrayList<>();
        db.beginTransaction();
        try {
            Cursor c;
            if (isShowDel) {
                c = db.query(DEPTINFO_TB, allColumns, null, null, null, null, null);
            } else {
                c = db.query(DEPTINFO_TB, allColumns, "isdelete =?", new String[]{String.valueOf(false)},
                        null, null, null);
            }
            while (c.moveToNext()) {
                String id = c.getString(c.getColumnIndex(DEPT));
                String name = c.getString(c.getColumnIndex(DEPTNAME));
                String superid = c.getString(c.getColumnIndex(PARENT));
                boolean isDelete = Boolean.valueOf(c.getString(c.getColumnIndex(ISDELETE)));
                String memo = c.getString(c.getColumnIndex(MEMO));
                long order = -1;
                if(!StringUtil.isEmpty(memo)) {
                    try {
                        JSONObject o = new JSONObject(memo);
                        if(o != null) {
                            order = o.optLong(ORDER, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                Dept dept = new Dept(id, name, superid, order);
                dept.setMemo(memo);
                dept.setDelete(isDelete);
                list.add(dept);
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored, the result so far is returned
        } finally {
            db.endTransaction();
        }

        return list;
    }

    /**
     * Returns the last non-deleted row of the cursor, or null when there is none. The query has no
     * ORDER BY, so which row is last follows the order SQLite returns, not the order value.
     */
    public synchronized Dept getLastDept() {
        SQLiteDatabase db = this.getWritableDatabase();
        Dept dept = null;
        db.beginTransaction();
        try {
            Cursor c = db.query(DEPTINFO_TB, allColumns, "isdelete =?", new String[]{String.valueOf(false)},
                    null, null, null);
            if (c.moveToLast()) {
                String id = c.getString(c.getColumnIndex(DEPT));
                String name = c.getString(c.getColumnIndex(DEPTNAME));
                String superid = c.getString(c.getColumnIndex(PARENT));
                boolean isDelete = Boolean.valueOf(c.getString(c.getColumnIndex(ISDELETE)));
                String memo = c.getString(c.getColumnIndex(MEMO));
                long order = -1;
                if(!StringUtil.isEmpty(memo)) {
                    try {
                        JSONObject o = new JSONObject(memo);
                        if(o != null) {
                            order = o.optLong(ORDER, -1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dept = new Dept(id, name, superid, order);
                dept.setDelete(isDelete);
                dept.setMemo(memo);
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored, the result so far is returned
        } finally {
            db.endTransaction();
        }
        return dept;
    }

    /**
     * Soft delete: only isdelete becomes "true", and the row stays readable through getDept and
     * getDepts(true); an unknown id updates nothing.
     */
    public synchronized void delDept(Dept u) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ISDELETE, String.valueOf(true));
            db.update(DEPTINFO_TB, cv, "deptid =?", new String[]{u.getId()});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same soft delete, keyed by an id string instead of a Dept object.
     */
    public synchronized void delDept(String deptID) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ISDELETE, String.valueOf(true));
            db.update(DEPTINFO_TB, cv, "deptid =?", new String[]{deptID});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Marks each listed id as deleted in one transaction, reusing one ContentValues for every
     * update; a failure rolls back all of the updates.
     */
    public synchronized void delDepts(ArrayList<String> depts){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues cv = new ContentValues();
            cv.put(ISDELETE, String.valueOf(true));
            for(int i=0; i<depts.size(); i++){
                db.update(DEPTINFO_TB, cv, "deptid =?", new String[]{depts.get(i)});
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Same as delDepts, but takes the ids from Dept objects.
     */
    public synchronized void delDeptList(ArrayList<Dept> depts){
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try{
            ContentValues cv = new ContentValues();
            cv.put(ISDELETE, String.valueOf(true));
            for(int i=0; i<depts.size(); i++){
                db.update(DEPTINFO_TB, cv, "deptid =?", new String[]{depts.get(i).getId()});
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Hard delete of every row in the table, unlike the soft deletes above; the database file and
     * schema remain.
     */
    public synchronized void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from " + DEPTINFO_TB);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

}
