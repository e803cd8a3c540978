/*
 * Renames a group on the server and, once the reply passes Helper.check, applies the new name to
 * the locally held copies. rename keeps the group and the new name in fields, posts a JSON body
 * with action 2, the group id and the name to the GroupOperate path, and starts the task.
 * onPostExecute later reads those same fields, so rename must run before the result arrives and
 * each instance serves one rename. On success the cached group map entry, its database row and the
 * matching entry of app.groupList all get the new name, then what 1 is sent; a failed check sends
 * what 101 with the server's text.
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

public class GroupRenameTask extends BaseAsyncTask {

	private Handler mhandler;
	private Group group;
	private String name;
	private SSCApp app;

	public GroupRenameTask(Context context,Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> reqMap) {
		super(context,handler,reqMap);
		mhandler = handler;
		app = SSCApp.getInstance();
	}

	/**
	 * Any exception while building the request is only printed, so the task is not started and no
	 * message reaches a handler.
	 */
	public void rename(Group group, String name){
		try {
			this.group = group;
			this.name = name;
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.GroupOperate));
			JSONObject obj = new JSONObject();
			obj.put("action", 2);
			obj.put("groupid", group.getId());
			obj.put("name", name);
			StringEntity entity = new StringEntity(obj.toString(), "utf-8");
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
				// The cached map and app.groupList are updated separately: if the id is missing
				// from the map, the database is left unchanged, but the list is still searched.
				Group g = app.getGroupMap(app.getTenant(), false).get(group.getId());
				if(g!=null){
					g.setName(name);
					app.getGroupInfoDbHelper(app.getTenant()).replaceGroup(g);
				}
				// Only the first list entry with a matching id is renamed, because the loop breaks
				// there.
				for(int i=0;i<app.groupList.size();i++){
					Group gu=app.groupList.get(i);
					if(gu.getId().equals(group.getId())){
						gu.setName(name);
						break;
					}
				}
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			}else{
				// "explanation" is preferred; "message" is read only when the explanation is
				// absent or empty, so the text sent may still be "".
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg = new Message();
				msg.what = 101;
				msg.obj = message;
				mhandler.sendMessage(msg);
			}
		}
		
	}

}
