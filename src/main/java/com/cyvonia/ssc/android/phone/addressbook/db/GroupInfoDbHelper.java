/*
 * Keeps a per-tenant SQLite table of groups keyed by group id, mapping each Group's fields to text
 * columns and back. Writes use insert-or-replace and reset the delete flag to "false".
 * delGroup(Group) and delGroups only set isdelete to "true", while delGroup(String) and delete()
 * remove rows outright. updateGroup chains delete() and replaceGroup(list) to swap the whole table
 * for a new list. The other methods are synchronized and each runs in its own transaction: a
 * caught failure rolls back its writes, and readers return what they had built so far.
 */
package com.cyvonia.ssc.android.phone.addressbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvonia.ssc.android.phone.addressbook.bean.Group;

import java.util.ArrayList;
import java.util.List;

public class GroupInfoDbHelper extends SQLiteOpenHelper {
    public static final String GROUP_INFO_TB = "groupinfo";
    /**
     * The tenant string is prefixed to this name, so tenant "t1" uses the file "t1groupinfo.db".
     */
    public static final String DB_SUFFIX = "groupinfo.db";
    public static final String GROUP = "groupid";
    public static final String GROUPNAME = "groupname";
    public static final String GROUP_DESCRIPTION = "groupdesc";
    public static final String OWNER = "creator";
    public static final String CREATTIME = "creattime";
    public static final String READONLY = "readonly";
    public static final String MEMO = "memo";
    private static final int DBVERSION = 1;
    public static final String ISDELETE = "isdelete";
    public static final String ACCEPTPUSH = "acceptpush";
    public static final String TAG = "respone groupinfo";
    /**
     * Columns read when building a Group; lookups go through getColumnIndex, so the order here
     * does not matter.
     */
    private final String[] allColumns = new String[]{GROUP, GROUPNAME, GROUP_DESCRIPTION,
            OWNER, CREATTIME, READONLY, ISDELETE, ACCEPTPUSH,MEMO};

    public GroupInfoDbHelper(Context context, String tenant) {
        this(context, null, tenant);
    }

    public GroupInfoDbHelper(Context context, SQLiteDatabase.CursorFactory factory, String tenant) {
        super(context, tenant + DB_SUFFIX, factory, DBVERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // creattime is declared TEXT although a long is written; SQLite's TEXT affinity stores the
        // number as text, and getLong parses it back.
        db.execSQL("CREATE table IF NOT EXISTS groupinfo (groupid TEXT unique PRIMARY KEY," +
                " groupname TEXT, groupdesc TEXT, creattime TEXT, creator TEXT, readonly TEXT" +
                ", isdelete TEXT, acceptpush TEXT, memo TEXT)");
    }

    /**
     * Empty hook for version 1, so raising DBVERSION alone runs this method and changes nothing in
     * the table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns the group with this id, including a soft-deleted one, or null when none matches; if
     * reading fails midway, a partly filled Group is returned instead of null.
     */
    public synchronized Group getGroup(String groupId) {
        Group group = new Group();
        SQLiteDatabase db = this.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.query(GROUP_INFO_TB, allColumns, "groupid =?", new String[]{groupId},
                    null, null, null);
            if (c.moveToFirst()) {
                group.setId(c.getString(c.getColumnIndex(GROUP)));
                group.setName(c.getString(c.getColumnIndex(GROUPNAME)));
                group.setDescription(c.getString(c.getColumnIndex(GROUP_DESCRIPTION)));
                group.setCreatorId(c.getString(c.getColumnIndex(OWNER)));
                group.setCreatTime(c.getLong(c.getColumnIndex(CREATTIME)));
                // The readonly column holds the value of isEnable, as written by replaceGroup, and
                // is read back into setEnable; Boolean.valueOf turns null or any text other than
                // "true" into false.
                group.setEnable(Boolean.valueOf(c.getString(c.getColumnIndex(READONLY))));
                group.setDelete(Boolean.valueOf(c.getString(c.getColumnIndex(ISDELETE))));
                group.setAcceptPush(Boolean.valueOf(c.getString(c.getColumnIndex(ACCEPTPUSH))));
                group.setMemo(c.getString(c.getColumnIndex(MEMO)));
                c.close();
                db.setTransactionSuccessful();
            }else{
                c.close();
                // Returning inside the try still runs the finally block, so the transaction is
                // ended on this path too.
                return null;
            }
        } catch (Throwable e) {
            // ignored, the result so far is returned
        } finally {
            db.endTransaction();
        }
        return group;
    }

    /**
     * Writes every group in one transaction, so a failure on any element rolls back the whole
     * list.
     */
    public synchronized void replaceGroup(List<Group> list) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Group u : list) {
                ContentValues values = new ContentValues();
                values.put(GROUP, u.getId());
                values.put(GROUPNAME, u.getName());
                values.put(GROUP_DESCRIPTION, u.getDescription());
                values.put(READONLY, String.valueOf(u.isEnable()));
                values.put(OWNER, u.getCreatorId());
                values.put(CREATTIME, u.getCreatTime());
                values.put(ACCEPTPUSH, String.valueOf(u.isAcceptPush()));
                // Writing a group revives it if it was soft-deleted.
                values.put(ISDELETE, String.valueOf(false));
                values.put(MEMO, u.getMemo());
                // Insert-or-replace on the groupid primary key, so an existing id is overwritten
                // as a whole row.
                db.replace(GROUP_INFO_TB, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Single-group form of the batch write above, with the same column mapping.
     */
    public synchronized void replaceGroup(Group u) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put(GROUP, u.getId());
            values.put(GROUPNAME, u.getName());
            values.put(GROUP_DESCRIPTION, u.getDescription());
            values.put(READONLY, String.valueOf(u.isEnable()));
            values.put(OWNER, u.getCreatorId());
            values.put(CREATTIME, u.getCreatTime());
            values.put(ACCEPTPUSH, String.valueOf(u.isAcceptPush()));
            values.put(ISDELETE, String.valueOf(false));
            values.put(MEMO, u.getMemo());
            db.replace(GROUP_INFO_TB, null, values);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Does nothing for an empty list, so an empty update never clears the table. Otherwise every
     * row is removed and then the list is written, in two separate transactions; delete() commits
     * first, so if replaceGroup then fails, the table stays empty.
     */
    public void updateGroup(List<Group> list) {
        if (list.size() > 0) {
            delete();
            replaceGroup(list);
        }
    }

    /**
     * Returns all groups when isShowDel is true, otherwise only rows whose isdelete text is
     * "false"; no matching rows yields an empty list.
     */
    public synchronized List<Group> getGroup(boolean isShowDel) {
        SQLiteDatabase db = this.getReadableDatabase();
        List<Group> list = new ArrayList<>();
        db.beginTransaction();
        try {
            Cursor c;
            if (isShowDel) {
                c = db.query(GROUP_INFO_TB, allColumns, null, null, null, null, null);
            } else {
                c = db.query(GROUP_INFO_TB, allColumns, "isdelete =?", new String[]{String.valueOf(false)},
                        null, null, null);
            }
            while (c.moveToNext()) {
                Group group = new Group();
                group.setId(c.getString(c.getColumnIndex(GROUP)));
                group.setName(c.getString(c.getColumnIndex(GROUPNAME)));
                group.setDescription(c.getString(c.getColumnIndex(GROUP_DESCRIPTION)));
                group.setCreatorId(c.getString(c.getColumnIndex(OWNER)));
                group.setCreatTime(c.getLong(c.getColumnIndex(CREATTIME)));
                group.setEnable(Boolean.valueOf(c.getString(c.getColumnIndex(READONLY))));
                group.setAcceptPush(Boolean.valueOf(c.getString(c.getColumnIndex(ACCEPTPUSH))));
                group.setDelete(Boolean.valueOf(c.getString(c.getColumnIndex(ISDELETE))));
                group.setMemo(c.getString(c.getColumnIndex(MEMO)));
                list.add(group);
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
     * Returns the last non-deleted row of the cursor, in the order SQLite returns since there is
     * no ORDER BY. When no such row exists it returns an empty Group, not null as getGroup(String)
     * does.
     */
    public synchronized Group getLastGroup() {
        SQLiteDatabase db = this.getReadableDatabase();
        Group group = new Group();
        db.beginTransaction();
        try {
            Cursor c = db.query(GROUP_INFO_TB, allColumns, "isdelete =?", new String[]{String.valueOf(false)},
                    null, null, null);
            if (c.moveToLast()) {
                group.setId(c.getString(c.getColumnIndex(GROUP)));
                group.setName(c.getString(c.getColumnIndex(GROUPNAME)));
                group.setDescription(c.getString(c.getColumnIndex(GROUP_DESCRIPTION)));
                group.setCreatorId(c.getString(c.getColumnIndex(OWNER)));
                group.setCreatTime(c.getLong(c.getColumnIndex(CREATTIME)));
                group.setEnable(Boolean.valueOf(c.getString(c.getColumnIndex(READONLY))));
                group.setAcceptPush(Boolean.valueOf(c.getString(c.getColumnIndex(ACCEPTPUSH))));
                group.setDelete(Boolean.valueOf(c.getString(c.getColumnIndex(ISDELETE))));
                group.setMemo(c.getString(c.getColumnIndex(MEMO)));
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored, the result so far is returned
        } finally {
            db.endTransaction();
        }
        return group;
    }

    /**
     * Soft delete: isdelete becomes "true", so the row drops out of filtered reads but is still
     * returned by getGroup(String) and getGroup(true).
     */
    public synchronized void delGroup(Group u) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ISDELETE, String.valueOf(true));
            db.update(GROUP_INFO_TB, cv, "groupid =?", new String[]{u.getId()});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Unlike delGroup(Group) and delGroups, this removes the row itself, so it no longer appears
     * in any read.
     */
    public synchronized void delGroup(String groupid) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(GROUP_INFO_TB,"groupid =?", new String[]{groupid});
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Soft-deletes each id in one transaction, reusing one ContentValues; an id with no row just
     * updates nothing.
     */
    public synchronized void delGroups(ArrayList<String> groupids) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(ISDELETE, String.valueOf(true));
            for (int i = 0; i < groupids.size(); i++) {
                db.update(GROUP_INFO_TB, cv, "groupid =?", new String[]{groupids.get(i)});
            }
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removes all rows but keeps the schema; updateGroup calls this before rewriting the table.
     */
    public synchronized void delete() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("delete from " + GROUP_INFO_TB);
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            // ignored
        } finally {
            db.endTransaction();
        }
    }

}
