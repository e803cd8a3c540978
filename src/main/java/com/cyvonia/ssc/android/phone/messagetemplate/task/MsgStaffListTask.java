/*
 * Loads the recipients and the audit list of a message from the server and delivers both to a
 * Handler. exe posts the id and type and starts the task. Unless the task was cancelled,
 * onPostExecute walks recordlist and parses the record of type 1 as recipients and the record of
 * type 2 as audits with parseMsgStaffListBean. It then sends message code 0 with both beans in a
 * Bundle, or a logic-error message when Helper.check rejects the response.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MsgStaffBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MsgStaffListBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.RecipientsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgStaffListTask extends BaseAsyncTask {

	public MsgStaffListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		if (!isCancelled()) {
			if (Helper.check(result)) {
				JSONArray recordArray = result.optJSONArray("recordlist");
				MsgStaffListBean recBean = null;
				MsgStaffListBean audBean = null;
				if (recordArray != null) {
					// Records with any other type are ignored, and when two records share a type
					// the later one overwrites the earlier.
					for (int i = 0; i < recordArray.length(); i++) {
						JSONObject object = recordArray.optJSONObject(i);
						if (object != null) {
							int type = object.optInt("type");
							switch (type) {
							case 1:
								recBean = parseMsgStaffListBean(object);
								break;
							case 2:
								audBean = parseMsgStaffListBean(object);
								break;
							}

						}
					}

				}

				// Either bean stays null when no record of its type came back, and null is then
				// what the Bundle holds under recipients or audits; a response without recordlist
				// sends both as null.
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("recipients", recBean);
					bundle.putSerializable("audits", audBean);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				
			} else {
				if (mHandler != null) {
					mHandler.sendMessage(createLogicErrorMsg(result));
				}
			}

		}

	}

	/**
	 * Builds the bean for one record from its stafflist, deptlist and grouplist arrays. For each
	 * array it fills two lists in step: MsgStaffBean objects holding id and name, and the bare ids
	 * stored in the RecipientsBean kept in recipientsBean. For example, stafflist
	 * [{"id":"s1","name":"A"}] gives staffs [MsgStaffBean(s1, A)] and the staff id list [s1].
	 */
	private MsgStaffListBean parseMsgStaffListBean(JSONObject object) {
		MsgStaffListBean msgstaffListBean = new MsgStaffListBean();
		RecipientsBean recipientbean = new RecipientsBean();

		JSONArray staffList = object.optJSONArray("stafflist");
		ArrayList<MsgStaffBean> staffs = new ArrayList<MsgStaffBean>();
		ArrayList<String> staffstrs = new ArrayList<String>();
		// A missing array gives empty lists, not null. Entries that are not JSON objects are
		// skipped in both lists, so the lists stay aligned, and a missing id or name is read by
		// optString as an empty string.
		if (staffList != null) {
			for (int j = 0; j < staffList.length(); j++) {
				JSONObject staffobject = staffList.optJSONObject(j);
				if (staffobject != null) {
					String id = staffobject.optString("id");
					staffstrs.add(id);
					staffs.add(new MsgStaffBean(id, staffobject.optString("name")));
				}
			}
		}
		recipientbean.setStaffList(staffstrs);
		msgstaffListBean.staffs = staffs;

		JSONArray deptList = object.optJSONArray("deptlist");
		ArrayList<MsgStaffBean> depts = new ArrayList<MsgStaffBean>();
		ArrayList<String> deptstrs = new ArrayList<String>();
		if (deptList != null) {
			for (int j = 0; j < deptList.length(); j++) {
				JSONObject deptobject = deptList.optJSONObject(j);
				if (deptobject != null) {
					String id = deptobject.optString("id");
					deptstrs.add(id);
					depts.add(new MsgStaffBean(id, deptobject.optString("name")));
				}
			}
		}
		recipientbean.setDeptList(deptstrs);
		msgstaffListBean.depts = depts;

		JSONArray groupList = object.optJSONArray("grouplist");
		ArrayList<MsgStaffBean> groups = new ArrayList<MsgStaffBean>();
		ArrayList<String> groupstrs = new ArrayList<String>();
		if (groupList != null) {
			for (int j = 0; j < groupList.length(); j++) {
				JSONObject groupobject = groupList.optJSONObject(j);
				if (groupobject != null) {
					String id = groupobject.optString("id");
					groupstrs.add(id);
					groups.add(new MsgStaffBean(id, groupobject.optString("name")));
				}
			}
		}
		recipientbean.setGroupList(groupstrs);
		msgstaffListBean.groups = groups;
		
		msgstaffListBean.recipientsBean = recipientbean ;
		return msgstaffListBean;
	}
	
	
	public void exe(String id, int type) {

		try {
			JSONObject object = new JSONObject();
			object.put("id", id);
			object.put("type", type);
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageStaffList));
			post.setEntity(entity);


			execute(new HttpJson(post));
		} catch (Exception e) {
			// A failure while building the request is only printed; the task never runs, so the
			// Handler gets no message.
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * 测试数据
	 */
	public MsgStaffListBean buildTest(){
		MsgStaffListBean msgstaffListBean = new MsgStaffListBean();
		
		ArrayList<MsgStaffBean> staffs = new ArrayList<MsgStaffBean>();
		for(int j=0;j<20;j++){
			staffs.add(new MsgStaffBean(MD5.encode(UUID.randomUUID().toString()),"张三"+j));
		}
		msgstaffListBean.staffs = staffs ;
		
		ArrayList<MsgStaffBean> depts = new ArrayList<MsgStaffBean>();
		for(int j=0;j<20;j++){
			depts.add(new MsgStaffBean(MD5.encode(UUID.randomUUID().toString()),"部门"+j));
		}
		msgstaffListBean.depts = depts ;
		
		ArrayList<MsgStaffBean> groups = new ArrayList<MsgStaffBean>();
		for(int j=0;j<20;j++){
			groups.add(new MsgStaffBean(MD5.encode(UUID.randomUUID().toString()),"群组"+j));
		}
		msgstaffListBean.groups = groups ;
		
		return msgstaffListBean ;
	}

}
