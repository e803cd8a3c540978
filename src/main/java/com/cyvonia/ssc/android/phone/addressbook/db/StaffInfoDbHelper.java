/*
 * Static helpers read and write the staff table of a SQLiteDatabase supplied by the caller, and a
 * separate routine unpacks a zip archive into a folder. The table is not created here, so it must
 * already exist in the database passed in. The database methods are synchronized on the class, and
 * each one runs inside its own transaction and swallows failures. The exception is getStaffs,
 * which on failure sets the staff version to 0 through a VersionDbHelper. UnZipFolder shares no
 * state with the other methods and passes its exceptions to the caller.
 */
package com.cyvonia.ssc.android.phone.addressbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class StaffInfoDbHelper {
	public static final String TAG = "respone staffinfo";
	private static final int DBVERSION = 1;
	public static final String STAFFINFO_TB = "staff";
	public static final String DB_SUFFIX = "staffinfo.db";
	public static final String STAFF = "staffid";
	public static final String DEPT = "deptid";
	public static final String CODE = "code";
	public static final String NAME = "name";
	public static final String GENDER = "gender";
	public static final String POST = "post";
	public static final String POLITICS = "politics";
	public static final String EDUCATION = "education";
	public static final String HEAD_COLOR = "headcolor";
	public static final String PHONE = "phone";
	public static final String MOBILES = "mobiles";
	public static final String BIRTHDAY = "birthday";
	public static final String ADDRESS = "address";
	public static final String NATIVE_PLACE = "nativeplace";
	public static final String FAMILY = "family";
	public static final String MEMO = "memo";
	public static final String APPELLATION = "appellation"; // 称呼
	public static final String WHOLE_SPELL = "wholespell"; // 全拼
	public static final String SIMPLE_SPELL = "simplespell"; // 简拼
	public static final String PROGRESS = "progress"; // 进度
	public static final String ERROR = "error"; // 错误
	public static final String FILTER_QUERY_STAFF = "filter_query_staff";
	/**
	 * Read projection for selectStaff and getStaffs; rows are read by column name, so the order
	 * here is free.
	 */
	public static final String[] allColumns = { STAFF, DEPT, CODE, NAME, WHOLE_SPELL, SIMPLE_SPELL, GENDER, POST,
			POLITICS, APPELLATION, EDUCATION, HEAD_COLOR, PHONE, MOBILES, BIRTHDAY, ADDRESS, NATIVE_PLACE, FAMILY, MEMO };

	/**
	 * Writes each staff with replace inside one transaction, so the batch commits together or
	 * rolls back entirely if any step throws. When the table has a unique constraint, replace
	 * deletes the conflicting row before inserting. Columns not put here, such as code, are
	 * therefore not carried over from the old row.
	 */
	public static synchronized void replaceStaff(SQLiteDatabase db, List<Staff> list) {
		db.beginTransaction();
		try {
			for (Staff u : list) {
				ContentValues values = new ContentValues();
				values.put(STAFF, u.getId());
				values.put(NAME, u.getName());
				values.put(DEPT, u.getDeptid());
				values.put(WHOLE_SPELL, u.getWholeSpell());
				values.put(SIMPLE_SPELL, u.getSimpleSpell());
				values.put(APPELLATION, u.getAppellation());
				values.put(POLITICS, u.getPolitics());
				values.put(BIRTHDAY, u.getBirthday());
				values.put(EDUCATION, u.getEducation());
				values.put(HEAD_COLOR, u.getColor());
				values.put(POST, u.getPost());
				values.put(PHONE, u.getPhone());
				values.put(ADDRESS, u.getAddress());
				values.put(PHONE, u.getPhone());
				values.put(MOBILES, u.getMobiles());
				values.put(NATIVE_PLACE, u.getNativeplace());
				values.put(FAMILY, u.getFamily());
				values.put(GENDER, u.getGender());
				values.put(MEMO, u.getMemo());
				db.replace(STAFFINFO_TB, null, values);
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Same column mapping as the list overload, but written with insert rather than replace.
	 */
	public static synchronized void replaceStaff(SQLiteDatabase db, Staff u) {
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(STAFF, u.getId());
			values.put(NAME, u.getName());
			values.put(DEPT, u.getDeptid());
			values.put(WHOLE_SPELL, u.getWholeSpell());
			values.put(SIMPLE_SPELL, u.getSimpleSpell());
			values.put(APPELLATION, u.getAppellation());
			values.put(POLITICS, u.getPolitics());
			values.put(BIRTHDAY, u.getBirthday());
			values.put(EDUCATION, u.getEducation());
			values.put(HEAD_COLOR, u.getColor());
			values.put(POST, u.getPost());
			values.put(PHONE, u.getPhone());
			values.put(ADDRESS, u.getAddress());
			values.put(PHONE, u.getPhone());
			values.put(MOBILES, u.getMobiles());
			values.put(NATIVE_PLACE, u.getNativeplace());
			values.put(FAMILY, u.getFamily());
			values.put(GENDER, u.getGender());
			values.put(MEMO, u.getMemo());
			db.insert(STAFFINFO_TB, null, values);
			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 更新成员spell
	 * 
	 * @param db
	 * @param list
	 */
	public static synchronized void updateStaffSpell(SQLiteDatabase db, ArrayList<Staff> list) {
		db.beginTransaction();
		try {
			// Changes only the two spell columns of the rows matched by staff id; an id with no
			// row updates nothing and raises no error.
			for (Staff u : list) {
				ContentValues cv = new ContentValues();
				cv.put(WHOLE_SPELL, u.getWholeSpell());
				cv.put(SIMPLE_SPELL, u.getSimpleSpell());
				db.update(STAFFINFO_TB, cv, STAFF + " =?", new String[] { u.getId() });
			}
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A null staff throws inside the try, so the transaction ends unmarked and nothing is deleted.
	 */
	public static synchronized void delStaff(SQLiteDatabase db, Staff u) {
		db.beginTransaction();
		try {
			db.delete(STAFFINFO_TB, STAFF + " =?", new String[] { u.getId() });
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
	}

	public static synchronized void delStaff(SQLiteDatabase db, String staffid) {
		db.beginTransaction();
		try {
			db.delete(STAFFINFO_TB, STAFF + " =?", new String[] { staffid });
			db.setTransactionSuccessful();
		} catch (Throwable e) {

		} finally {
			db.endTransaction();
		}
	}

	/**
	 * A null or empty id list returns before any transaction is opened. Otherwise each id is
	 * deleted in turn, and all the deletes roll back together on failure.
	 */
	public static synchronized void delStaffs(SQLiteDatabase db, ArrayList<String> staffidList) {
		if (staffidList != null && staffidList.size() > 0) {
			db.beginTransaction();
			try {
				for (int i = 0; i < staffidList.size(); i++) {
					db.delete(STAFFINFO_TB, STAFF + " =?", new String[] { staffidList.get(i) });
				}
				db.setTransactionSuccessful();
			} catch (Throwable e) {

			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Returns null when no row matches the id. When reading throws, the catch swallows it and the
	 * Staff is returned with only the fields set so far. Birthday is read as a long, and color and
	 * gender as ints.
	 */
	public static synchronized Staff selectStaff(SQLiteDatabase db, String id) {
		Staff staff = new Staff();
		db.beginTransaction();
		Cursor c = null;
		try {
			c = db.query(STAFFINFO_TB, allColumns, STAFF + " =?", new String[] { id }, null, null, null);
			if (c.moveToFirst()) {
				staff.setId(c.getString(c.getColumnIndex(STAFF)));
				staff.setDeptid(c.getString(c.getColumnIndex(DEPT)));
				staff.setCode(c.getString(c.getColumnIndex(CODE)));
				staff.setWholeSpell(c.getString(c.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(c.getString(c.getColumnIndex(SIMPLE_SPELL)));
				staff.setAppellation(c.getString(c.getColumnIndex(APPELLATION)));
				staff.setName(c.getString(c.getColumnIndex(NAME)), false);
				staff.setPhone(c.getString(c.getColumnIndex(PHONE)));
				staff.setPost(c.getString(c.getColumnIndex(POST)));
				staff.setBirthday(c.getLong(c.getColumnIndex(BIRTHDAY)));
				staff.setPolitics(c.getString(c.getColumnIndex(POLITICS)));
				staff.setEducation(c.getString(c.getColumnIndex(EDUCATION)));
				staff.setColor(c.getInt(c.getColumnIndex(HEAD_COLOR)));
				staff.setMobiles(c.getString(c.getColumnIndex(MOBILES)));
				staff.setAddress(c.getString(c.getColumnIndex(ADDRESS)));
				staff.setNativeplace(c.getString(c.getColumnIndex(NATIVE_PLACE)));
				staff.setFamily(c.getString(c.getColumnIndex(FAMILY)));
				staff.setGender(c.getInt(c.getColumnIndex(GENDER)));
				staff.setMemo(c.getString(c.getColumnIndex(MEMO)));
			} else {
				// The cursor is left open when reading throws.
				c.close();
				// The finally block still runs and ends the transaction without marking it
				// successful; nothing was written, so the rollback loses nothing.
				return null;
			}
			c.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
		} finally {
			db.endTransaction();
		}
		return staff;
	}

	/**
	 * Reads every staff row into a list. On any failure the staff version is set to 0, through
	 * versionUtil when one is given or else through the helper the app returns for its current
	 * tenant. The rows read before the failure are still returned.
	 */
	public static synchronized ArrayList<Staff> getStaffs(SQLiteDatabase db, VersionDbHelper versionUtil) {
		ArrayList<Staff> list = new ArrayList<Staff>();
		db.beginTransaction();
		try {
			Cursor c = db.query(STAFFINFO_TB, allColumns, null, null, null, null, null);

			while (c.moveToNext()) {
				Staff staff = new Staff();
				staff.setId(c.getString(c.getColumnIndex(STAFF)));
				staff.setDeptid(c.getString(c.getColumnIndex(DEPT)));
				staff.setCode(c.getString(c.getColumnIndex(CODE)));
				staff.setWholeSpell(c.getString(c.getColumnIndex(WHOLE_SPELL)));
				staff.setSimpleSpell(c.getString(c.getColumnIndex(SIMPLE_SPELL)));
				staff.setAppellation(c.getString(c.getColumnIndex(APPELLATION)));
				staff.setName(c.getString(c.getColumnIndex(NAME)), false);
				staff.setPhone(c.getString(c.getColumnIndex(PHONE)));
				staff.setPost(c.getString(c.getColumnIndex(POST)));
				staff.setBirthday(c.getLong(c.getColumnIndex(BIRTHDAY)));
				staff.setPolitics(c.getString(c.getColumnIndex(POLITICS)));
				staff.setEducation(c.getString(c.getColumnIndex(EDUCATION)));
				staff.setColor(c.getInt(c.getColumnIndex(HEAD_COLOR)));
				staff.setMobiles(c.getString(c.getColumnIndex(MOBILES)));
				staff.setAddress(c.getString(c.getColumnIndex(ADDRESS)));
				staff.setNativeplace(c.getString(c.getColumnIndex(NATIVE_PLACE)));
				staff.setFamily(c.getString(c.getColumnIndex(FAMILY)));
				staff.setGender(c.getInt(c.getColumnIndex(GENDER)));
				staff.setMemo(c.getString(c.getColumnIndex(MEMO)));
				list.add(staff);
			}
			c.close();
			db.setTransactionSuccessful();
		} catch (Throwable e) {
			if (versionUtil != null) {
				versionUtil.replaceStaffVersion(0L);
			} else {
				VersionDbHelper util = SSCApp.getInstance().getVersionDbHelper(SSCApp.getInstance().getTenant());
				util.replaceStaffVersion(0L);
			}
			e.printStackTrace();
		} finally {
			db.endTransaction();
		}
		return list;
	}

	/**
	 * Extracts every entry of the zip at zipFileString below outPathString, creating folders as
	 * needed. Exceptions from opening or reading propagate to the caller after the zip stream is
	 * closed.
	 */
	public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {

		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry zipEntry;
			String szName;

			while ((zipEntry = inZip.getNextEntry()) != null) {

				szName = zipEntry.getName();

				// Directory entries are expected to end in a separator; dropping the last
				// character turns "docs/" into folder "docs".
				if (zipEntry.isDirectory()) {

					// strip the trailing separator from the folder name
					szName = szName.substring(0, szName.length() - 1);
					// The check compares canonical paths against the target plus a separator. With
					// target "/data/out", an entry "a/../../b" resolves to "/data/b" and is
					// skipped, and a sibling path such as "/data/outer/x" is not accepted as a
					// prefix match.
					File folder = new File(outPathString + File.separator + szName);
					// skip entries that would land outside the target folder
					if (!folder.getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
						continue;
					}
					folder.mkdirs();

				} else {

					// File entries go through the same canonical-path check as folders.
					File file = new File(outPathString + File.separator + szName);
					// skip entries that would land outside the target folder
					if (!file.getCanonicalPath().startsWith(new File(outPathString).getCanonicalPath() + File.separator)) {
						continue;
					}
					// createNewFile throws if the parent folder is missing, so the parent
					// folders are created first.
					file.getParentFile().mkdirs();
					// createNewFile returns false when the file already exists, and the
					// FileOutputStream below then truncates it, so extracting again overwrites
					// earlier files.
					file.createNewFile();
					// get the output stream of the file
					FileOutputStream out = new FileOutputStream(file);
					// read returns -1 at the end of the current entry rather than the end of the
					// archive, after which getNextEntry moves on to the next entry.
					try {
						int len;
						byte[] buffer = new byte[1024];
						// read (len) bytes into buffer
						while ((len = inZip.read(buffer)) != -1) {
							// write (len) byte from buffer at the position 0
							out.write(buffer, 0, len);
							out.flush();
						}
					} finally {
						out.close();
					}
				}

			}
		} finally {
			// Closing the zip stream in finally also closes the FileInputStream it wraps, whether
			// extraction succeeded or failed.
			inZip.close();
		}

	}

}
