package com.cyvonia.ssc.android.phone.addressbook.task;

import android.os.Handler;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;

/**
 * 修改组成员列表
 */
public class GroupMemberTask extends AsyncTask<Integer, Integer, Boolean>{

	public static final int SUCCESS=0;
	public static final int FAIL=1;
	
	private Handler handler;
	private SSCApp app = SSCApp.getInstance();
	private String groupId;
	private ArrayList<String> members;
	private Boolean del;

	/**
	 * d decides whether the group's member rows are deleted before the add, so that the rows
	 * become exactly the list.
	 */
	public GroupMemberTask(String gid, ArrayList<String> list, Handler handler, boolean d){
		del = d;
		groupId = gid;
		members = list;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		boolean result =false;
		// Both a non-empty group id and a non-null list are required. Otherwise FAIL is sent and
		// no table is touched.
		if(!StringUtil.isEmpty(groupId) && members != null) {
			// This delete runs before the add and covers the whole group id.
			if(del) {
				app.getGroupMemberDbHelper(app.getTenant()).delGroup(groupId);
			}
			app.getGroupMemberDbHelper(app.getTenant()).addGroupMemeber(groupId, members);
			result = true;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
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
