/*
 * Inserts one new department into the shared SSCApp structures and recomputes the lookup maps that
 * depend on it. doInBackground makes two separate Dept objects from the given one: allDept goes
 * into app.deptList, and dept goes into app.singleDeptList, but only when that list is non-empty.
 * Each is attached to its parent's sub-department list. A department with no parent is placed
 * under the entry with id 123456, which is created at the head of singleDeptList if it is missing.
 * The staff, sub-department and ancestor maps are then rebuilt, and when managed ids exist the
 * managed lists are rebuilt with the same steps SetManagerDeptMapTask uses. onPostExecute tells
 * the caller's Handler with what 0.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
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
 * 修改界面，新增部门信息
 */
public class UpdateDeptTask extends AsyncTask<String, Integer, String> {
	private Context mContext;
	private Handler mHandler;
	/**
	 * The department as supplied by the caller; only its id, name, superId and order are read.
	 */
	private Dept newDept;
	private Utils utils;
	/**
	 * Managed departments rebuilt at the end of doInBackground; addBos and the one-argument
	 * getFatherDept work on this list.
	 */
	private ArrayList<Dept> deptList = new ArrayList<Dept>();
	private ArrayList<Staff> staffList = new ArrayList<Staff>();
	private DeptTree tree;
	private HashMap<String, Dept> deptMap;
	private SSCApp app;

	public UpdateDeptTask(Context c, Handler handler, Dept dept) {
		super();
		this.mContext = c;
		this.mHandler = handler;
		this.newDept = dept;

		utils = new Utils();
		tree = new DeptTree();
		app = SSCApp.getInstance();
	}

	@Override
	protected String doInBackground(String... arg0) {
		// Two distinct objects, so each of the two trees holds its own node for the new
		// department.
		Dept dept = new Dept(newDept.getId(), newDept.getName(),
				newDept.getSuperId(), newDept.getOrder());
		Dept allDept = new Dept(newDept.getId(), newDept.getName(),
				newDept.getSuperId(), newDept.getOrder());

		// 存放所有部门中
		app.deptList.add(allDept);

		// singleDeptList is extended only when it is already in use; a null or empty list stays as
		// it is.
		if (app.singleDeptList != null && app.singleDeptList.size() > 0) {
			// 存放所有独有中
			app.singleDeptList.add(dept);
		}

		// 存放部门中
		for (int i = 0; i < app.deptList.size(); i++) {
			Dept baseDept = app.deptList.get(i);
			ArrayList<Dept> subBaseDept = new ArrayList<Dept>();

			if (allDept.getSuperId().equals(baseDept.getId())) {
				subBaseDept = baseDept.getSubDept();
				subBaseDept.add(allDept);
				baseDept.setSubDept(subBaseDept);
			}

			// 全部中
			if (StringUtil.isEmpty((allDept.getSuperId()))
					&& baseDept.getId().equals("123456")) {
				// The superId is changed so that later steps treat the department as a child of
				// the 123456 entry.
				allDept.setSuperId("123456");
				subBaseDept = baseDept.getSubDept();
				subBaseDept.add(allDept);
				baseDept.setSubDept(subBaseDept);
			}
		}

		if (app.singleDeptList != null && app.singleDeptList.size() > 0) {

			// 全部中
			if (StringUtil.isEmpty(dept.getSuperId())
					|| dept.getSuperId().equals("123456")) {
				// The root is expected at index 0. If it is not there, CreateBaseDept inserts one,
				// and it is registered under 123456 in the tenant's dept map.
				if (!app.singleDeptList.get(0).getId()
						.equals("123456")) {
					CreateBaseDept(app.singleDeptList);
					app.getDeptMap(app.getTenant(), false).put("123456",
							app.singleDeptList.get(0));
					app.changeMoreBars = true;
				}
				ArrayList<Dept> subBaseDept = app.singleDeptList.get(0)
						.getSubDept();
				// Starts at 1 to skip the root. Every other entry with an empty superId, the new
				// dept included, gets superId 123456. All of them except dept are added to the
				// root's children here, because the loop below attaches dept. Example: a new
				// department N with an empty superId ends up under the root exactly once, through
				// the loop below.
				for (int i = 1; i < app.singleDeptList.size(); i++) {
					if (StringUtil.isEmpty(app.singleDeptList.get(i)
							.getSuperId())) {
						app.singleDeptList.get(i)
								.setSuperId("123456");
						if (app.singleDeptList.get(i) != dept) {
							subBaseDept.add(app.singleDeptList.get(i));
						}
					}
				}

				app.hasMoreBas = true;
			}
			// 存放部门中
			for (int i = 0; i < app.singleDeptList.size(); i++) {
				Dept baseDept = app.singleDeptList.get(i);
				ArrayList<Dept> subBaseDept = new ArrayList<Dept>();

				if (dept.getSuperId().equals(baseDept.getId())) {
					subBaseDept = baseDept.getSubDept();
					subBaseDept.add(dept);
					baseDept.setSubDept(subBaseDept);
				}

			}
		}

		// The name and tenant-map entries use the singleDeptList object when that list is in use,
		// and allDept otherwise.
		if (app.singleDeptList != null && app.singleDeptList.size() > 0) {
			app.deptNameMap.put(dept.getId(), dept.getName());
			app.getDeptMap(app.getTenant(), false).put(dept.getId(), dept);
		} else {
			app.deptNameMap.put(allDept.getId(), allDept.getName());
			app.getDeptMap(app.getTenant(), false).put(allDept.getId(), allDept);
		}

		if (app.singleDeptList != null && app.singleDeptList.size() > 0) {
			// Recomputes the three maps for every singleDeptList entry except the root, searching
			// for ancestors within that list.
			for (int i = 0; i < app.singleDeptList.size(); i++) {
				Dept baseDept = app.singleDeptList.get(i);
				if (!baseDept.getId().equals("123456")) {
					ArrayList<Staff> deptAllStaffList = getDeptStaff(baseDept);
					app.deptAllStaffMap
							.put(baseDept.getId(), deptAllStaffList);

					ArrayList<Dept> subBaseDept = getDept(baseDept);
					app.subDeptMap.put(baseDept.getId(), subBaseDept);

					ArrayList<Dept> fatherBaseDept = getFatherDept(baseDept,
							app.singleDeptList);
					app.fatherDeptMap.put(baseDept.getId(), fatherBaseDept);

				}
			}
		}

		// 存放全部中
		for (int i = 0; i < app.deptList.size(); i++) {
			Dept baseDept = app.deptList.get(i);
			if (!baseDept.getId().equals("123456")) {
				ArrayList<Staff> deptAllStaffList = getDeptStaff(baseDept);
				app.deptAllStaffMap.put(baseDept.getId(), deptAllStaffList);

				ArrayList<Dept> subBaseDept = getDept(baseDept);
				app.subDeptMap.put(baseDept.getId(), subBaseDept);

				ArrayList<Dept> fatherBaseDept = getFatherDept(baseDept,
						app.deptList);
				app.fatherDeptMap.put(baseDept.getId(), fatherBaseDept);

			}
		}

		// The order of steps matters: collect the departments, rebuild the map, filter staff, add
		// the root, then run the tree and sort steps before computing the per-department maps.
		if (app.managedeptIdMap != null && app.managedeptIdMap.size() > 0) {
			// Cleared so that getDeptList does not treat entries left in manageDeptMap as already
			// collected.
			app.manageDeptMap.clear();

			deptMap = app.getDeptMap(app.getTenant(), false);
			deptList.addAll(getDeptList(deptMap, app.managedeptIdMap));
			restDeptMap(deptList, app.manageDeptMap);
			staffList.addAll(getStaffList(app.staffList, app.manageDeptMap));
			// Uses the deptList field, which then gets the root at index 0.
			addBos(app.manageDeptMap);

			// 设置部门树
			tree.setDeptNewTree(deptList, staffList);
			// 部门新排序
			DeptSet.sort(deptList);

			app.manageDeptList = deptList;
			app.manageStaffList = staffList;

			// 存放所有人员
			for (int i = 0; i < deptList.size(); i++) {
				Dept baseDept = deptList.get(i);
				if (!baseDept.getId().equals("123456")) {
					ArrayList<Staff> deptAllStaffList = getDeptStaff(baseDept);
					app.manageDeptAllStaffMap.put(baseDept.getId(),
							deptAllStaffList);

					ArrayList<Dept> subBaseDept = getDept(baseDept);
					app.manageSubDeptMap.put(baseDept.getId(), subBaseDept);

					// Searches the managed deptList field, not app.deptList.
					ArrayList<Dept> fatherBaseDept = getFatherDept(baseDept);
					app.manageFatherDeptMap.put(baseDept.getId(),
							fatherBaseDept);
				}
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		msg.what = 0;
		// mHandler must be non-null; what 0 is the only message this task sends.
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
	}

	/**
	 * Gathers the department's own staff, then the staff of its sub-departments depth-first, with
	 * no guard against a department being reached twice.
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
	 * Same marking walk as in SetManagerDeptMapTask: originals go into the result list, and copies
	 * go into manageDeptMap only to mark ids as seen.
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

	/**
	 * Children already visited in this call are listed but not descended into. New ones are
	 * recorded as visited.
	 */
	public ArrayList<Dept> getDept(Dept dept) {
		return getDept(dept, new HashMap<String, Dept>());
	}

	/**
	 * The visited map lives for one top-level call, so each subtree is expanded once even if its
	 * department is listed more than once.
	 */
	private ArrayList<Dept> getDept(Dept dept, HashMap<String, Dept> visited) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		ArrayList<Dept> subList = dept.getSubDept();
		if (subList != null && subList.size() > 0) {
			list.addAll(subList);
			for (int i = 0; i < subList.size(); i++) {
				Dept subDept = subList.get(i);
				if (!visited.containsKey(subDept.getId())) {
					visited.put(subDept.getId(), subDept);
					list.addAll(getDept(subDept, visited));
				}
			}
		}

		return list;
	}

	/**
	 * Only meaningful after the managed rebuild has filled the deptList field.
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

	/**
	 * The same upward walk as the one-argument version, against the given list. Example: in [root,
	 * A (superId 123456), B (superId A)], B gives [A, root], and the root's empty superId stops
	 * the walk.
	 */
	private ArrayList<Dept> getFatherDept(Dept dept, ArrayList<Dept> source) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		for (int i = 0; i < source.size(); i++) {
			Dept dept2 = source.get(i);
			if (!StringUtil.isEmpty(dept2.getId())
					&& !StringUtil.isEmpty(dept.getSuperId())
					&& dept.getSuperId().equals(dept2.getId())) {
				list.add(dept2);
				list.addAll(getFatherDept(dept2, source));
				break;
			}
		}

		return list;
	}

	private ArrayList<Staff> getStaffList(ArrayList<Staff> orgStaffList,
			HashMap<String, Dept> manageDeptMap2) {
		ArrayList<Staff> deptList = new ArrayList<Staff>();
		for (int i = 0; i < orgStaffList.size(); i++) {
			Staff staff = orgStaffList.get(i);
			Dept dept = manageDeptMap2.get(staff.getDeptid());
			if (dept != null) {
				deptList.add(staff);
				app.manageStaffMap.put(staff.getId(), staff);
			}
		}

		return deptList;
	}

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

	private void restDeptMap(ArrayList<Dept> deptList,
			HashMap<String, Dept> map) {
		if (map != null) {
			// The map parameter is only checked for null; app.manageDeptMap is the map that gets
			// written.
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
		// Same rules as in SetManagerDeptMapTask: entries with no managed parent are placed under
		// bos, and bos becomes deptList's first entry.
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
		deptList.add(0, bos);
	}

	private ArrayList<Dept> getDeptList(HashMap<String, Dept> deptMap,
			HashMap<String, String> managedeptIdMap) {
		ArrayList<Dept> list = new ArrayList<Dept>();
		for (Iterator<String> itor = managedeptIdMap.keySet().iterator(); itor
				.hasNext();) {
			String key = itor.next();
			Dept dept = deptMap.get(key);
			// Skips departments already marked, including ones reached under an earlier key.
			if (dept != null && !app.manageDeptMap.containsKey(dept.getId())) {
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
	 * Inserts at index 0 a new entry with id 123456 and an empty superId; callers detect it by
	 * checking index 0.
	 */
	public void CreateBaseDept(ArrayList<Dept> deptList) {
		Dept dept = new Dept("123456", "\u5168\u90e8", "");
		deptList.add(0, dept);
	}

}
