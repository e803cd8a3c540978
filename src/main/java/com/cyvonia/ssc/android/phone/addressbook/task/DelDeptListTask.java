/*
 * Deletes a list of departments from the tenant's department database on a background thread and
 * then tells a handler whether it did so. A null list skips the delete and reports FAIL; otherwise
 * the delete runs and SUCCESS is sent as an empty message.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.os.Handler;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;

import java.util.ArrayList;

public class DelDeptListTask extends AsyncTask<Integer, Integer, Boolean>{

	/**
	 * Sent as the what of an empty message, not as an argument.
	 */
	public static final int SUCCESS=0;
	public static final int FAIL=1;
	
	private Handler handler;
	private SSCApp app = SSCApp.getInstance();
	private ArrayList<String> deptList;
	

	public DelDeptListTask(ArrayList<String> list, Handler handler){
		deptList = list;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		boolean result = false;
		if(deptList != null) {
			app.getDeptInfoDbHelper(app.getTenant()).delDepts(deptList);
			result = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With no handler the result is dropped silently.
		if(handler != null) {
			if(result) {
				handler.sendEmptyMessage(SUCCESS);
			} else {
				handler.sendEmptyMessage(FAIL);
			}
		}
		super.onPostExecute(result);
	}
	
}
