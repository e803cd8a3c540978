/*
 * Fetches the member ids for a message from the server and delivers them to a Handler as a list of
 * strings. exe builds a JSON request from the message id, type, group id and staff type and starts
 * the task. Unless the task was cancelled, onPostExecute either sends message code 0 with the ids
 * in a Bundle under "staffs" or forwards a logic-error message.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MsgMemberListTask extends BaseAsyncTask {

	public MsgMemberListTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list) {
		super(context, handler, list);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);

		// A cancelled task posts nothing, so a screen that cancelled it receives no late message.
		if (!isCancelled()) {
			if (Helper.check(result)) {
				JSONArray staffArray = result.optJSONArray("staffs");
				ArrayList<String> staffs = new ArrayList<String>();
				// A missing staffs array still produces a message, carrying an empty list; each
				// entry is read with optString, so entries are taken as text.
				if (staffArray != null) {
					for (int i = 0; i < staffArray.length(); i++) {
						String id = staffArray.optString(i);
						staffs.add(id);
					}
				}
				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putSerializable("staffs", staffs);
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

	public void exe(String msgid, int type, String groupid, int stafftype) {

		try {
			JSONObject object = new JSONObject();
			object.put("id", msgid);
			object.put("type", type);
			// The group id is sent under the key subid.
			object.put("subid", groupid);
			object.put("stafftype", stafftype);
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageMembers));
			post.setEntity(entity);


			execute(new HttpJson(post));
		} catch (Exception e) {
			// A failure while building the request is only printed; the task never runs, so the
			// Handler gets no message.
			e.printStackTrace();
		}
	}


	private ArrayList<String> buildTest(){
		ArrayList<String> staffs = new ArrayList<String>();
		for(int i=0;i<20;i++){
			staffs.add(MD5.encode(UUID.randomUUID().toString()));
		}

		return staffs;
	}

}
