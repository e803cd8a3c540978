/*
 * Rebuilds the department tree from the app's department and staff maps, then fills the app's maps
 * from each department id to all staff below it, all departments below it, and its chain of
 * parents. All of this runs in doInBackground, and onPostExecute then starts
 * SetManagerDeptMapTask, so that task runs after these maps are filled. The sorted lists are also
 * stored on the app.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Intent;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptTree;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.Utils;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class SetDeptMapTask extends AsyncTask<String, Integer, String> {

	private ArrayList<Dept> deptList;
	private ArrayList<Staff> staffList;
	private HashMap<String, Dept> deptNameMap;//部门map
	private Utils utils;
	private DeptTree tree;
	private SSCApp app;

	public SetDeptMapTask() {
		deptList = new ArrayList<Dept>();
		staffList = new ArrayList<Staff>();
		deptNameMap = new HashMap<String, Dept>();
		utils = new Utils();
		tree = new DeptTree();
		app = SSCApp.getInstance();
	}

	/**重载doInBackground异步方法，构建部门树及各部门的员工、子部门、上级部门map*/
	@Override
	protected String doInBackground(String... arg0) {

		// The root put into the map by an earlier run is left out, so the tree gets one new root.
		app.getDeptMap(app.getTenant(), false).remove("123456");
		deptList.addAll(utils.getDeptList(app.getDeptMap(app.getTenant(), false)));
		// Staff and departments are read after the "123456" entry is removed, so the tree is built
		// without it.
		staffList.addAll(utils.getStaffListHasSelf(app.getStaffMap(app.getTenant())));
		
		if(tree.hasTwoBas(deptList)){
			app.hasMoreBas=true;
		}else{
			app.hasMoreBas=false;
		}
		StaffSet.sort(staffList);
		
		// Both app flags come from the same hasTwoBas check.
		SSCApp.hasTwobas = tree.hasTwoBas(deptList);
        tree.setDeptTree(deptList, staffList);//构建部门树
        //部门的排序
		
		DeptSet.sort(deptList);
		// If setDeptTree left a department with id "123456" in the list, it is put back into the
		// map. Otherwise the map stays without it.
		for (int i = 0; i < deptList.size(); i++) {
			Dept dept = deptList.get(i);
			if(dept.getId().equals("123456")){
				app.getDeptMap(app.getTenant(),false).put(dept.getId(), dept);//部门的id对应部门
				break;
			}
		}	
		app.deptList = deptList;
		app.staffList = staffList;
		// A new list, so the next address book loads the synced departments again while an open
		// one keeps its own.
		app.singleDeptList = new ArrayList<Dept>();
		// No entries are made for "123456". Entries for other ids are overwritten, and these maps
		// are not cleared here.
		for (int i = 0; i < deptList.size(); i++) {
			Dept dept = deptList.get(i);
			if(dept.getId().equals("123456"))
				continue;
			// 同一部门员工map
			ArrayList<Staff> deptType ;
			deptType = getDeptStaff(dept);
			app.deptAllStaffMap.put(dept.getId(), deptType);
			// 同一部门子部门map
			ArrayList<Dept> parentlType = getDept(dept);
			app.subDeptMap.put(dept.getId(), parentlType);
			ArrayList<Dept> fdeptType = getFatherDept(dept);
			app.fatherDeptMap.put(dept.getId(), fdeptType);
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(String result) {
		new SetManagerDeptMapTask().execute("");
		super.onPostExecute(result);
	}

	private void pudateProgress(int percent) {
		String msg = "filter_query_staff";
		Intent intent = new Intent(msg);
		intent.putExtra("progress", percent);
		SSCApp.getInstance().sendBroadcast(intent);
	}

	/**
	 * Depth first: a department's direct staff, then each sub-department's staff in order. E.g. A
	 * with s1 and sub-department B with s2 gives [s1, s2].
	 */
	public ArrayList<Staff> getDeptStaff(Dept dept) {
		ArrayList<Staff> staffList = new ArrayList<Staff>();

		if (dept.getSubStaffs() != null && dept.getSubStaffs().size() > 0) {//部门下直属员工
			staffList.addAll(dept.getSubStaffs());
		}

		ArrayList<Dept> subDept = dept.getSubDept();
		if (subDept != null && subDept.size() > 0) {
			for (int i = 0; i < subDept.size(); i++) {
				Dept d = subDept.get(i);
				ArrayList<Staff> subStaffList = getDeptStaff(d);
				staffList.addAll(subStaffList);
			}
		}

		return staffList;

	}//递归查员工

	/**
	 * All direct children come first, then each child's descendants. E.g. A→B→C and A→D gives [B,
	 * D, C].
	 */
	public ArrayList<Dept> getDept(Dept dept) {
		ArrayList<Dept> deptList = new ArrayList<Dept>();

		ArrayList<Dept> subDept = dept.getSubDept();
		if (subDept != null && subDept.size() > 0) {
			deptList.addAll(subDept);
			for (int i = 0; i < subDept.size(); i++) {
				Dept dt = subDept.get(i);
				ArrayList<Dept> subStaffList = getDept(dt);
				deptList.addAll(subStaffList);
			}
		}
		return deptList;
	}//递归查部门下所有部门

	/**
	 * Scans deptList for the department whose id equals superId, adds it, then recurses from
	 * there, so the nearest parent comes first. An empty superId gives an empty list.
	 */
	public ArrayList<Dept> getFatherDept(Dept dept) {
		ArrayList<Dept> deptList = new ArrayList<Dept>();

		for (int i = 0; i < this.deptList.size(); i++) {
			Dept dt = this.deptList.get(i);
			if (!StringUtil.isEmpty(dt.getId())
					&& !StringUtil.isEmpty(dept.getSuperId())) {
				if (dept.getSuperId().equals(dt.getId())) {
					deptList.add(dt);
					ArrayList<Dept> subDept = getFatherDept(dt);
					deptList.addAll(subDept);
					break;
				}
			}
		}
		return deptList;
	}

}
