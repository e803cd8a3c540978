/*
 * Sends a create-department request and, when the reply passes Helper.check, turns its "dept"
 * object into a Dept, writes it to the tenant's department database and then starts an
 * UpdateDeptTask for it. addDept must be called first: it posts a UTF-8 JSON body with the name
 * and parent id through execute, and the reply arrives in onPostExecute. A reply that fails the
 * check becomes a logic-error message to the handler instead.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 添加部门
 */
public class AddDeptTask extends BaseAsyncTask{

	public AddDeptTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mHandler = handler;
		mContext = context;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(Helper.check(result)) {
			JSONObject deptJson = result.optJSONObject("dept");

			

			Dept dept = new Dept();
			// optString yields an empty string for a missing key, so absent fields become ""
			// rather than null.
			dept.setId(deptJson.optString("deptid"));
			dept.setSuperId(deptJson.optString("parent"));
			dept.setName(deptJson.optString("name"));
			// The order comes from "ordinal" as a long; optLong gives 0 when the key is missing or
			// not numeric.
			dept.setOrder(deptJson.optLong("ordinal"));

			// The local row is replaced before the update task starts, and both use the same Dept
			// object.
			mApp.getDeptInfoDbHelper(mApp.getTenant()).replaceDept(dept);
			new UpdateDeptTask(mContext, mHandler, dept).execute("");
		} else {
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}


	/**
	 * @param name
	 * @param parentId
	 */
	public void addDept(String name, String parentId) {
		JSONObject obj;
		try {
			obj = new JSONObject();
			obj.put("name", name);
			obj.put("parent", parentId);
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.AddDept));
			StringEntity entity = new StringEntity(obj.toString(), "utf-8");
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
