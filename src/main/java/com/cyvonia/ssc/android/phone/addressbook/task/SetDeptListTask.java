/*
 * Writes a department list into the tenant's department database off the main thread and reports
 * SUCCESS or FAIL to an optional handler.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.os.Handler;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;

import java.util.ArrayList;

/**部门list*/
public class SetDeptListTask extends AsyncTask<Integer, Integer, Boolean> {
	/**要存入本地数据库的部门列表*/
	private ArrayList<Dept> deptList;
	private Handler handler;
	private SSCApp app;
	public static final int SUCCESS = 0;
	public static final int FAIL = 1;

	public SetDeptListTask(ArrayList<Dept> deptList, Handler handler) {
		this.app = SSCApp.getInstance();//sscapp服务（app）
		this.deptList = deptList;//list
		this.handler = handler;//handler
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		// A null list skips the write and yields false, so the handler gets FAIL.
		boolean b = false;
		if (deptList != null) {
			//部门信息数据库中的修改部门的方法（deptList）
			app.getDeptInfoDbHelper(app.getTenant()).replaceDept(deptList);

			b = true;//最后成功
		} 
		return b;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Without a handler, the result is not reported to anyone.
		if(handler != null){
			if(result){
				handler.sendEmptyMessage(SUCCESS);
			}else{
				handler.sendEmptyMessage(FAIL);
			}
		}
		super.onPostExecute(result);
	}

}
