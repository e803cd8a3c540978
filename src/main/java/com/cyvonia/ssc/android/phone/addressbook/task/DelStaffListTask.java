/*
 * Tells a handler whether it was given a staff id list: doInBackground returns true for a non-null
 * list and false for null. onPostExecute turns that into an empty SUCCESS or FAIL message.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.os.Handler;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;

import java.util.ArrayList;

/**
 * 删除员工列表
 */
public class DelStaffListTask extends AsyncTask<Integer, Integer, Boolean>{

	public static final int SUCCESS=0;
	public static final int FAIL=1;
	
	private Handler handler;
	private SSCApp app = SSCApp.getInstance();
	private ArrayList<String> stafflist;
	

	public DelStaffListTask(ArrayList<String> list, Handler handler){
		stafflist = list;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		boolean result = false;
		// The list's contents and size are not read; an empty non-null list still gives true.
		if(stafflist != null) {
			result = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// With no handler the result is dropped; the message is sent before the superclass call.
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
