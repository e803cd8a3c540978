/*
 * Builds a slash-separated department path for a department id and sends it to a Handler as
 * msg.obj with what=0. doInBackground walks up parent links in the current tenant's department
 * map. It stops at a parent that is absent, has an empty name or is named "全部". For C whose parent
 * B has parent A, whose own parent is "全部", the path is "A/B/C". The result is "" when the map or
 * the department is missing.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.HashMap;

public class GetDeptPathTask extends AsyncTask<String, Integer, String> {

	private Handler handler;

	/**
	 * 创建一个新的实例 GetDeptPathTask.
	 * @param handler
	 */
	public GetDeptPathTask(Handler handler) {
		this.handler = handler;
	}

	@Override
	protected String doInBackground(String... params) {
		HashMap<String, Dept> deptmap = SSCApp.getInstance().getDeptMap(SSCApp.getInstance().getTenant(), false);
		String path = "";
		if (deptmap != null) {
			// Only params[0] is read; exe always passes exactly one id.
			Dept dept = deptmap.get(params[0]);
			if (dept != null) {
				boolean flag = true;
				if (dept != null) {
					path = dept.getName();
					Dept tempdept;
					Dept currentDept = dept;
					while (flag) {
						tempdept = deptmap.get(currentDept.getSuperId());
						if (tempdept != null && !StringUtil.isEmpty(tempdept.getName()) && !tempdept.getName().equals("全部")) {
							// Each ancestor is prepended, so the topmost named department ends up
							// first.
							path = tempdept.getName() + "/" + path;
							currentDept = tempdept;
						} else {
							flag = false;
						}

					}
				}
			}
		}
		return path;
	}

	@Override
	protected void onPostExecute(String path) {
		super.onPostExecute(path);
		if (handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = path;
			handler.sendMessage(msg);
		}
	}

	public void exe(String deptid) {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deptid);
	}
}
