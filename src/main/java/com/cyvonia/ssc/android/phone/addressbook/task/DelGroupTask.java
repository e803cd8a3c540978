/*
 * Deletes a group on the server and, on success, removes it from the tenant's in-memory group map,
 * the group table, the member table and the shared groupList. del must be called first; it keeps
 * the Group so onPostExecute knows which id to remove, since the reply is only checked with
 * Helper.check. Cancellation sends 9702, success sends what=1 with the removed Group, and a server
 * rejection sends what=101 with the server's text.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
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
 * 删除组
 */
public class DelGroupTask extends BaseAsyncTask {

	 private Group group;
	 private Handler mhandler;
	 private SSCApp app;
	 
	public DelGroupTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mhandler=handler;
		app = SSCApp.getInstance();
	}
	/**
	 * 删除组
	 */
	public void del(Group group){
		try {
			this.group=group;
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.GroupOperate));
			JSONObject obj = new JSONObject();
			// Action 1 on GroupOperate is a delete; AddGroupTask uses action 0 on the same path.
			obj.put("action",1);//del
			obj.put("groupid",group.getId());
			StringEntity entity = new StringEntity(obj.toString(), "utf-8");
			post.setEntity(entity);
			execute(new HttpJson(post));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(9702);
			}
			return;
		} else {
			if(Helper.check(result)){
				// Both the group row and all its member rows are removed, so no orphan member rows
				// remain.
				SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false).remove(group.getId());
				app.getGroupInfoDbHelper(app.getTenant()).delGroup(group.getId());
				app.getGroupMemberDbHelper(app.getTenant()).delGroup(group.getId());
				// Only the first groupList entry with the same id is removed; the loop stops
				// there, which also avoids shifting indexes mid-loop.
				for(int i=0;i<app.groupList.size();i++){
					Group g=app.groupList.get(i);
					if(group.getId().equals(g.getId())){
						app.groupList.remove(i);
						break;
					}
						
				}
				if(mHandler!=null){
					Message msg=new Message();
					msg.what=1;
					msg.obj=group;
					mHandler.sendMessage(msg);
				}
				return;
			}else{
				// The text shown is "explanation", then "message", then an empty string.
				String message=result.optString("explanation", "");
				if(message.equals("")){
					message=result.optString("message", "");
				}
				// The null test is on mHandler, but the message is sent through mhandler, the
				// handler kept by this class.
				if(mHandler!=null){
					Message msg=new Message();
					msg.what=101;
					msg.obj=message;
					mhandler.sendMessage(msg);
				}
			}
		}
	}

}
