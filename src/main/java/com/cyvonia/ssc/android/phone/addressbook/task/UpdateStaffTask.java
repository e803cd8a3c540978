/*
 * Adds one new staff member to the shared SSCApp data in doInBackground, then notifies the
 * caller's Handler on the UI thread. The member is appended to app.staffList and to the staff list
 * of every department in app.deptList and app.singleDeptList whose id matches their dept id. The
 * managed staff list is then rebuilt from the whole of app.staffList, and the tenant's staff map
 * is reset from it.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptTree;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 修改人员接口
 */
public class UpdateStaffTask extends AsyncTask<String, Integer, String> {
	private Context mContext;
	private Handler mHandler;
	private Staff newStaff;
	private ArrayList<Staff> staffList = new ArrayList<Staff>();
	private HashMap<String, Dept> deptMap;
	private DeptTree tree;
	private SSCApp app;

	public UpdateStaffTask(Context c, Handler handler, Staff staff) {
		super();
		this.mContext = c;
		this.mHandler = handler;
		this.newStaff = staff;
		app = SSCApp.getInstance();
	}

	@Override
	protected String doInBackground(String... arg0) {

		// Appended first so that the managed rebuild and setStaffMap below both see the new
		// member.
		app.staffList.add(newStaff);

		for (int i = 0; i < app.deptList.size(); i++) {
			Dept baseDept = app.deptList.get(i);
			ArrayList<Staff> userList = new ArrayList<Staff>();

			// There is no break, so every matching entry gets the member. The dept id must be
			// non-null, and each match's staff list must be non-null.
			if (newStaff.getDeptid().equals(baseDept.getId())) {
				userList = baseDept.getSubStaffs();
				userList.add(newStaff);
				baseDept.setSubStaffs(userList);
			}
		}
		
		if (app.singleDeptList != null && app.singleDeptList.size()>0) {
			for (int i = 0; i < app.singleDeptList.size(); i++) {
				Dept baseDept = app.singleDeptList.get(i);
				ArrayList<Staff> userList = new ArrayList<Staff>();

				if (newStaff.getDeptid().equals(baseDept.getId())) {
					userList = baseDept.getSubStaffs();
					userList.add(newStaff);
					baseDept.setSubStaffs(userList);
				}
			}
		}
		

		// Filters against the current app.manageDeptMap, which is not rebuilt here, so a member of
		// an unmanaged department is left out.
		staffList.addAll(getStaffList(app.staffList, app.manageDeptMap));
		app.manageStaffList = staffList;

		app.setStaffMap(app.getTenant(), app.staffList);
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		Message msg = new Message();
		msg.what = 0;
		// mHandler must be non-null; what 0 is the only message sent.
		mHandler.sendMessage(msg);
		super.onPostExecute(result);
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

}
