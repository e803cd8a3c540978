/*
 * Loads the extra profile entries of one staff member and passes them to the UI. query(id) posts
 * {"staffid": id} to the Extend path. onPostExecute turns each object in the reply's "extends"
 * array into an Extend holding its type, title and content, then sends the list as what 1, or
 * sends what 101 with the server's reason. Messages are sent only when mHandler is not null.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Extend;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryExtendTask extends BaseAsyncTask{

	private Handler mhandler;
	private SSCApp app;

	public QueryExtendTask(Context context,Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> reqMap) {
		super(context,handler,reqMap);
		mhandler = handler;
		app = SSCApp.getInstance();
	}

	/**
	 * Request-building failures are only printed; the task is not started and no handler message
	 * follows.
	 */
	public void query(String id){
		try {
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.Extend));
			JSONObject object = new JSONObject();
			object.put("staffid", id);
			StringEntity entity = new StringEntity(object.toString(),"utf-8");
			post.setEntity(entity);
			this.execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
    protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(isCancelled()){
			if(mHandler!=null){
				mHandler.sendEmptyMessage(9702);
			}
		}else{
			if(Helper.check(result)){
				JSONArray array = result.optJSONArray("extends");
				// The list is sent even when it is empty, so a staff member with no entries still
				// gets what 1 with an empty list.
				ArrayList<Extend> list = new ArrayList<Extend>();
				if(array!=null&&array.length()>0){
					for(int i=0;i<array.length();i++){
						JSONObject obj =array.optJSONObject(i);
						Extend extend = new Extend();
						// optInt yields 0 for a missing type, and optString yields "" for a
						// missing title or content.
						extend.type = obj.optInt("type");
						extend.title = obj.optString("title");
						extend.content= obj.optString("content");
						list.add(extend);
					}
				}
				if(mHandler!=null){
					Message msg = new Message();
					msg.what = 1;
					msg.obj = list;
					mHandler.sendMessage(msg);
				}
			}else{
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				if(mHandler!=null){
					Message msg = new Message();
					msg.what = 101;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			}
		}
	}
	
}
