/*
 * Builds the departments and staff that the user manages from app.managedeptIdMap and stores the
 * results on the shared SSCApp instance. doInBackground copies each managed department it finds in
 * the tenant's dept map and collects that department's unseen descendants through getNewDept. It
 * then rebuilds app.manageDeptMap from that list, filters app.staffList down to those departments,
 * and uses addBos to put every department whose parent is missing from the map under a new root
 * with id 123456. After the tree and sort steps it fills the per-department staff, sub-department
 * and ancestor maps. onPostExecute then refreshes each group's enabled staff, runs a group query,
 * sets app.isFinish and broadcasts progress 100.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Intent;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptTree;
import com.cyvonia.ssc.android.phone.addressbook.utils.Utils;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 设置管理群组信息
 */
public class SetManagerDeptMapTask extends AsyncTask<String, Integer, String> {

	/**
	 * Managed departments collected by this run. After addBos the root is its first entry, and
	 * this same list object becomes app.manageDeptList; getFatherDept searches it.
	 */
	private ArrayList<Dept> deptList = new ArrayList<Dept>();
	private ArrayList<Staff> staffList = new ArrayList<Staff>();
	private HashMap<String, Dept> deptMap;
	private Utils utils = new Utils();
	private DeptTree tree = new DeptTree();
	private SSCApp app;

	public SetManagerDeptMapTask() {
		super();
		app = SSCApp.getInstance();
	}

	@Override
	protected String doInBackground(String... arg0) {

		// With no managed ids there is nothing to build, and the shared manage maps keep whatever
		// they held before.
		if (app.managedeptIdMap == null || app.managedeptIdMap.size() <= 0) {
			return null;
		}

		deptMap = app.getDeptMap(app.getTenant(), false);
		// Cleared so that the ids collected by an earlier run are collected again.
		app.manageDeptMap.clear();
		// getDeptList marks ids in manageDeptMap as it goes, so a managed department already
		// reached as a descendant of an earlier one is not added twice. Whether it lands as a
		// top-level copy or as a descendant depends on the HashMap's iteration order.
		deptList.addAll(getDeptList(deptMap, app.managedeptIdMap));
		// Replaces those marker entries with the objects actually in deptList, so that later
		// lookups by id hit the same instances the tree is built from.
		restDeptMap(deptList, app.manageDeptMap);
		// Must follow restDeptMap, because a staff member is kept only if their dept id maps to a
		// department in the rebuilt map.
		staffList.addAll(getStaffList(app.staffList, app.manageDeptMap));
		// Needs the complete map to tell which departments have a managed parent.
		addBos(app.manageDeptMap);

		// 设置部门树
		tree.setDeptNewTree(deptList, staffList);
		// 部门新排序
		DeptSet.sort(deptList);

		app.manageDeptList = deptList;
		app.manageStaffList = staffList;

		// 存放所有人员
		for (int i = 0; i < deptList.size(); i++) {
			Dept dept = deptList.get(i);
			// The root added by addBos gets no entries in the per-department maps.
			if (!dept.getId().equals("123456")) {
				// These lookups read the subDept and subStaffs lists, so they run only after the
				// tree and sort steps have been applied to deptList.
				ArrayList<Staff> deptAllStaffList = getDeptStaff(dept);
				app.manageDeptAllStaffMap.put(dept.getId(), deptAllStaffList);

				ArrayList<Dept> subBaseDept = getDept(dept);
				app.manageSubDeptMap.put(dept.getId(), subBaseDept);

				ArrayList<Dept> fatherBaseDept = getFatherDept(dept);
				app.manageFatherDeptMap.put(dept.getId(), fatherBaseDept);
			}
		}

		return null;
	}

	private void restDeptMap(ArrayList<Dept> deptList,
			HashMap<String, Dept> map) {
		// The map parameter is only checked for null; the writes go to app.manageDeptMap. With an
		// empty list, the shared map is left empty.
		if (map != null) {
			app.manageDeptMap.clear();
			if (deptList.size() > 0) {
				for (int i = 0; i < deptList.size(); i++) {
					Dept dept = deptList.get(i);
					app.manageDeptMap.put(dept.getId(), dept);
				}
			}

		}
	}

	/**
	 * 
	 * 添加全部
	 */
	private void addBos(HashMap<String, Dept> map) {
		// Departments with an empty superId or 123456 become children of bos. So do departments
		// whose parent id is missing from the map, and their superId is rewritten to 123456. A
		// department whose parent is in the map stays where it is. Example: A (superId ""), B
		// (superId A) and C (superId X, where X is not managed) give bos the children [A, C]. Each
		// superId must be non-null.
		Dept bos = new Dept("123456", "\u5168\u90e8", "");
		ArrayList<Dept> list = new ArrayList<Dept>();
		for (int j = 0; j < deptList.size(); j++) {
			Dept dept = deptList.get(j);
			if (!dept.getSuperId().equals("")
					&& !dept.getSuperId().equals("123456")) {
				Dept father = map.get(dept.getSuperId());
				if (father == null) {
					dept.setSuperId("123456");
					list.add(dept);
					dept.setSuperior(bos);
				}

			} else {
				list.add(dept);
				dept.setSuperior(bos);
			}

		}
		bos.setSubDept(list);
		app.manageDeptMap.put(bos.getId(), bos);
		// Inserted at index 0 so that getFatherDept can find the root in deptList.
		deptList.add(0, bos);
	}

	private ArrayList<Dept> getDeptList(HashMap<String, Dept> deptMap,
			HashMap<String, String> managedeptIdMap) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		for (Iterator<String> itor = managedeptIdMap.keySet().iterator(); itor
				.hasNext();) {
			String key = itor.next();
			Dept dept = deptMap.get(key);
			// Keys with no department in the tenant map are skipped. So are ids that getNewDept
			// already marked under an earlier key.
			if (dept != null && !app.manageDeptMap.containsKey(dept.getId())) {
				// The top-level entry is a copy with checked cleared, and its descendants from
				// getNewDept follow it in the list.
				Dept newDept = copy(dept);
				newDept.setChecked(false);
				list.add(newDept);
				list.addAll(getNewDept(dept));
				app.manageDeptMap.put(key, newDept);
			}
		}

		return list;
	}

	/**
	 * Carries id, order, name, staff list, superId and memo; the sub-department list, superior and
	 * checked state are not set here.
	 */
	private Dept copy(Dept dept) {
		Dept d = new Dept();
		d.setId(dept.getId());
		d.setOrder(dept.getOrder());
		d.setName(dept.getName());
		d.setSubStaffs(dept.getSubStaffs());
		d.setSuperId(dept.getSuperId());
		d.setMemo(dept.getMemo());
		return d;
	}

	private ArrayList<Staff> getStaffList(ArrayList<Staff> orgStaffList,
			HashMap<String, Dept> manageDeptMap2) {
		ArrayList<Staff> deptList = new ArrayList<Staff>();
		for (int i = 0; i < orgStaffList.size(); i++) {
			Staff staff = orgStaffList.get(i);
			// A staff member whose dept id is absent from the map is dropped. Every kept member is
			// also registered in app.manageStaffMap by staff id.
			Dept dept = manageDeptMap2.get(staff.getDeptid());
			if (dept != null) {
				deptList.add(staff);
				app.manageStaffMap.put(staff.getId(), staff);
			}
		}

		return deptList;
	}

	@Override
	protected void onPostExecute(String result) {
		// Groups listed while app.manageDeptMap was being rebuilt take their enabled members again; the query below
		// answers only changed groups.
		for (Group group : app.groupList) {
			ArrayList<Staff> enableList = new ArrayList<Staff>();
			for (Staff staff : group.getSubStaff()) {
				if (app.manageDeptMap.get(staff.getDeptid()) != null) {
					enableList.add(staff);
				}
			}
			group.setEnableStaff(enableList);
		}
		QueryGroupTask qgt = new QueryGroupTask(SSCApp.getInstance(), null,
				null);
		qgt.query();
		// Set before the broadcast is sent, so a receiver that checks it on delivery reads true.
		app.isFinish = true;
		pudateProgress(100);
		super.onPostExecute(result);
	}

	/**
	 * 更新进度
	 * 
	 * @param i
	 */
	private void pudateProgress(int i) {
		// Sends the action filter_query_staff with the value under the progress extra, through the
		// application instance.
		Intent intent = new Intent("filter_query_staff");
		intent.putExtra("progress", i);
		SSCApp.getInstance().sendBroadcast(intent);

	}

	/**
	 * Returns the department's own staff first, then each sub-department's staff depth-first. A
	 * department reachable along two paths contributes its staff twice.
	 */
	public ArrayList<Staff> getDeptStaff(Dept dept) {
		ArrayList<Staff> list = new ArrayList<Staff>();
		if (dept.getSubStaffs() != null && dept.getSubStaffs().size() > 0) {
			list.addAll(dept.getSubStaffs());
		}

		ArrayList<Dept> subList = dept.getSubDept();
		if (subList != null && subList.size() > 0) {

			for (int i = 0; i < subList.size(); i++) {
				Dept subDept = subList.get(i);
				list.addAll(getDeptStaff(subDept));
			}
		}

		return list;
	}

	/**
	 * Returns the original child objects that are not yet in manageDeptMap, with each level's new
	 * children listed before their descendants. The map receives copies whose superId is this
	 * department's superId; these copies only mark ids as seen until restDeptMap replaces them.
	 * Example: A with children B and C, where B has child D, gives [B, C, D].
	 */
	public ArrayList<Dept> getNewDept(Dept dept) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		ArrayList<Dept> subList = dept.getSubDept();
		if (subList != null && subList.size() > 0) {
			for (int i = 0; i < subList.size(); i++) {
				Dept subDept = subList.get(i);
				if (!app.manageDeptMap.containsKey(subDept.getId())) {
					list.add(subDept);
				}
			}
			for (int i = 0; i < subList.size(); i++) {
				Dept subDept = subList.get(i);
				if (!app.manageDeptMap.containsKey(subDept.getId())) {
					Dept d = copy(subDept);
					d.setSuperId(dept.getSuperId());
					app.manageDeptMap.put(d.getId(), d);
					list.addAll(getNewDept(subDept));
				}
			}
		}

		return list;
	}

	public ArrayList<Dept> getDept(Dept dept) {
		return getDept(dept, new HashMap<String, Dept>());
	}

	private ArrayList<Dept> getDept(Dept dept, HashMap<String, Dept> visited) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		ArrayList<Dept> subList = dept.getSubDept();
		if (subList != null && subList.size() > 0) {
			list.addAll(subList);
			for (int i = 0; i < subList.size(); i++) {
				Dept subDept = subList.get(i);
				// Children already visited in this call are listed but not descended into. New
				// ones are recorded as visited.
				if (!visited.containsKey(subDept.getId())) {
					visited.put(subDept.getId(), subDept);
					list.addAll(getDept(subDept, visited));
				}
			}
		}

		return list;
	}

	/**
	 * Walks upward by matching superId against ids in deptList, nearest parent first, and the
	 * first match at each level ends the scan. Example: C (superId B), B (superId A) and A
	 * (superId "") give [B, A]; an empty superId ends the walk.
	 */
	public ArrayList<Dept> getFatherDept(Dept dept) {

		ArrayList<Dept> list = new ArrayList<Dept>();
		for (int i = 0; i < deptList.size(); i++) {
			Dept dept2 = deptList.get(i);
			if (!StringUtil.isEmpty(dept2.getId())
					&& !StringUtil.isEmpty(dept.getSuperId())
					&& dept.getSuperId().equals(dept2.getId())) {
				list.add(dept2);
				list.addAll(getFatherDept(dept2));
				break;
			}
		}

		return list;
	}

}
