/*
 * Works out off the main thread whether every relevant item in a selection is checked, and reports
 * the answer to a Handler. A caller builds the task with a Handler and two flags, then calls one
 * calculate method, which stores the inputs and the type and starts the task. doInBackground picks
 * the check by type. onPostExecute, on the main thread, sends 1 when all are checked and 101
 * otherwise.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.adapter;

import android.os.AsyncTask;
import android.os.Handler;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;

import java.util.ArrayList;

public class CalculateTask extends AsyncTask<String, Integer, Boolean> {
	private Handler mHandler;
	/**
	 * Chooses which staff of a group are tested: getEnableStaff when true, getSubStaff otherwise.
	 */
	private boolean isManager;
	/**
	 * When false, the staff whose id equals app.getSelfId() is skipped, so a selection missing
	 * only the current user still counts as all checked.
	 */
	private boolean hasSelf;
	private SSCApp app;
	private int type;
	private Group group;
	private ArrayList<Staff> staffList;
	private ArrayList<Group> groups;
	private Dept dept;
	private ArrayList<Dept> depts;
	/**
	 * Values for the type argument of the calculate methods; they select the branch in
	 * doInBackground.
	 */
	public static final int TYPE_GROUP = 0;
	public static final int TYPE_STAFF = 1;
	public static final int TYPE_DEPT = 2;
	public static final int TYPE_ALL = 3;

	public CalculateTask(Handler mHandler, boolean isManager, boolean hasSelf) {
		this.mHandler = mHandler;
		this.isManager = isManager;
		this.hasSelf = hasSelf;
		app = SSCApp.getInstance();
	}

	/**
	 * Call at most one calculate method per instance, because AsyncTask.execute throws
	 * IllegalStateException on a second run.
	 */
	public void calculateGroup(Group group, int type) {
		this.type = type;
		this.group = group;
		this.execute("");
	}
	
	public void calculateStaff(ArrayList<Staff> staffs, int type){
		this.staffList = staffs;
		this.type = type;
		execute("");
	}
	
	public void calculateDept(Dept dept, int type){
		this.dept = dept;
		this.type = type;
		execute("");
	}
	
	public void calculateAll(ArrayList<Staff> staffs, ArrayList<Group> groups, ArrayList<Dept> depts, int type){
		this.staffList = staffs;
		this.groups = groups;
		this.depts = depts;
		this.type = type;
		execute("");
	}

	@Override
	protected Boolean doInBackground(String... arg0) {
		boolean result = false;
		// The type alone picks the branch, whatever data was stored; an unknown type returns
		// false. TYPE_GROUP passes app.groupList, which is used only when the stored group is
		// null.
		switch (type) {
		case TYPE_GROUP:
			result = calculateCheckAllForGroup(group, app.groupList);
			break;
		case TYPE_STAFF:
			result = calculateCheckAllForStaffs(staffList);
			break;
		case TYPE_DEPT:
			result = calculateCheckAllForDept(dept);
			break;
		case TYPE_ALL:
			result = calculateCheckAll();
			break;
		}
		return result;
	}
	
	private boolean calculateCheckAll(){
		// A null or empty list has nothing left unchecked, but with no items at all the result is
		// false.
		boolean staffResult = staffList == null || staffList.isEmpty() || calculateCheckAllForStaffs(staffList);
		boolean groupResult = groups == null || groups.isEmpty() || calculateCheckAllForGroup(null, groups);
		boolean deptResult = calculateCheckAllForDeptList(depts);
		boolean any = staffList != null && !staffList.isEmpty() || groups != null && !groups.isEmpty()
				|| depts != null && !depts.isEmpty();
		boolean result = any && staffResult && groupResult && deptResult;
		return result;
	}

	/**
	 * True only when the list is non-empty and every staff is checked, apart from the current user
	 * when hasSelf is false; e.g. three staff with only self unchecked give true when hasSelf is
	 * false and false when it is true.
	 */
	private boolean calculateCheckAllForStaffs(ArrayList<Staff> staffs) {
		boolean flag = true;
		if (staffs != null && staffs.size() > 0) {
			for (int i = 0; i < staffs.size(); i++) {
				Staff staff = staffs.get(i);
				if (hasSelf) {
					if (!staff.isChecked()) {
						flag = false;
						break;
					}
				} else {
					// the current user is ignored unless hasSelf is set
					if (!staff.getId().equals(app.getSelfId())) {
						if (!staff.isChecked()) {
							flag = false;
							break;
						}
					}
				}
			}
		} else {
			flag = false;
		}
		return flag;
	}

	private boolean calculateCheckAllForGroup(Group group,
			ArrayList<Group> groups) {
		boolean flag = true;
		// With no group, the result is whether every group in the list is checked; a null or empty
		// list gives false.
		if (group == null) {
			if (groups != null && groups.size() > 0) {
				for (int i = 0; i < groups.size(); i++) {
					Group g = groups.get(i);
					if (!g.isChecked()) {
						flag = false;
						break;
					}
				}
			} else {
				flag =  false;
			}
		} else {
			// With a group, its staff are tested by the same rules as in
			// calculateCheckAllForStaffs.
			if (isManager) {
				ArrayList<Staff> subStaffs = group.getEnableStaff();
				if (subStaffs != null && subStaffs.size() > 0) {
					for (int i = 0; i < subStaffs.size(); i++) {
						Staff staff = subStaffs.get(i);
						if (hasSelf) {
							if (!staff.isChecked()) {
								flag = false;
								break;
							}
						} else {
							if (!staff.getId().equals(app.getSelfId())) {
								if (!staff.isChecked()) {
									flag = false;
									break;
								}
							}
						}

					}
				} else {
					flag = false;
				}
			} else {
				ArrayList<Staff> subStaffs = group.getSubStaff();
				if (subStaffs != null && subStaffs.size() > 0) {
					for (int i = 0; i < subStaffs.size(); i++) {
						Staff staff = subStaffs.get(i);
						if (hasSelf) {
							if (!staff.isChecked()) {
								flag = false;
								break;
							}
						} else {
							if (!staff.getId().equals(app.getSelfId())) {
								if (!staff.isChecked()) {
									flag = false;
									break;
								}
							}
						}
					}
				} else {
					flag = false;
				}
			}

		}
		return flag;
	}

	/**
	 * A checked department counts as fully checked without looking inside. Otherwise all its staff
	 * and all its direct sub-departments must be checked. The dept must not be null.
	 */
	private boolean calculateCheckAllForDept(Dept dept) {
		boolean flag = true;
		if (!dept.isChecked()) {
			ArrayList<Staff> subStaffs = dept.getSubStaffs();
			if (subStaffs != null && subStaffs.size() > 0) {
				for (int i = 0; i < subStaffs.size(); i++) {
					Staff staff = subStaffs.get(i);
					if (hasSelf) {
						if (!staff.isChecked()) {
							flag = false;
							break;
						}
					} else {
						if (!staff.getId().equals(app.getSelfId())) {
							if (!staff.isChecked()) {
								flag = false;
								break;
							}
						}
					}
				}
				if (!flag) {
					return flag;
				}
			}
			ArrayList<Dept> subDepts = dept.getSubDept();
			if (subDepts != null && subDepts.size() > 0) {
				for (int i = 0; i < subDepts.size(); i++) {
					Dept subDept = subDepts.get(i);
					if (!subDept.isChecked()) {
						flag = false;
						break;
					}
				}
				if (!flag) {
					return flag;
				}
			} else {
				// Reached only when there are no sub-departments, so staff alone decide; with no
				// staff either, the result is false.
				if (subStaffs == null || subStaffs.size() <= 0) {
					flag = false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Unlike the staff and group checks, a null or empty list gives true here, which is why
	 * calculateCheckAll calls it without its own empty test; e.g. null depts, null groups and one
	 * checked staff give true.
	 */
	private boolean calculateCheckAllForDeptList(ArrayList<Dept> depts){
		boolean flag = true;
		if(depts != null && depts.size() > 0){
			for(int i = 0; i < depts.size(); i++){
				Dept subDept = depts.get(i);
				if(!subDept.isChecked()){
					flag = false;
					break;
				}	
			}
			if(!flag){
				return flag;
			}
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With no Handler the result is dropped; otherwise the message is sent before super runs.
		if (mHandler != null) {
			if (result) {
				mHandler.sendEmptyMessage(1);
			} else {
				mHandler.sendEmptyMessage(101);
			}
		}
		super.onPostExecute(result);
	}

}
