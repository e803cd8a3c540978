/*
 * Fetches department changes newer than the locally stored department version and merges them into
 * the app's department state. query sends the stored version to the QueryDept path on the
 * thread-pool executor, so it can run alongside other tasks. onPostExecute turns each "changelist"
 * entry into a Dept and hands the batch to app.setDeptMap, removes the ids in "dellist" through
 * app.delDeptMap, then stores the server's new version so that the next query asks only for later
 * changes. The handler gets what 1 with the changed list, or what 101 when the reply or its
 * department data is bad.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.db.VersionDbHelper;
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

public class QueryDeptTask extends BaseAsyncTask{
	
	public static final String DEPT_CHANGE_INTENT_FILTER="dept_change_intent_filter";
	
	private Handler mhandler;
	private long version;
	private JSONArray changedDeptArry;
	private JSONArray deleteDeptArray;
	private JSONArray managerDeptArry;
	private SSCApp app;
	private ArrayList<Dept> depateList ;
	private ArrayList<String> deleteDeptList;
	private ArrayList<String> managerDepList;
    public static final String TAG ="respone querydepttask";
	
	public QueryDeptTask(Context context,Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> reqMap) {
		super(context,handler,reqMap);
		mhandler = handler;
		app = SSCApp.getInstance();
		// The tenant's department map is loaded up front; the returned value is not kept here.
		app.getDeptMap(app.getTenant(), false);
		depateList = new ArrayList<Dept>();
		deleteDeptList = new ArrayList<String>();
		managerDepList = new ArrayList<String>();
	}
	
	public void query(){
		try {
			VersionDbHelper helper = app.getVersionDbHelper(app.getTenant());
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.QueryDept));
            JSONObject obj = new JSONObject();
            obj.put("version", helper.getDeptVerison());
			StringEntity entity = new StringEntity(obj.toString(),"utf-8");
			post.setEntity(entity);
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new HttpJson(post));
		} catch (Exception e) {
			// A failure while building the request sends what 101 with no obj, unlike the
			// server-error path, which carries a message.
			Message msg=new Message();
            msg.what=101;
			mhandler.sendMessage(msg);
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
				changedDeptArry=result.optJSONArray("changelist");
				deleteDeptArray=result.optJSONArray("dellist");
				if(changedDeptArry!=null){
					try {
						for(int i=0;i<changedDeptArry.length();i++){
							JSONObject object=changedDeptArry.optJSONObject(i);
							String recid=object.optString("deptid");
							String name=object.optString("name");
							String prent=object.optString("parent");
							// An entry without an ordinal gets -1.
							long order=object.optLong("ordinal", -1);
							if(prent==null){
								prent="";
							}
							Dept dept=new Dept(recid,name,prent,order);
							depateList.add(dept);
						}
						// An exception anywhere in the loop, such as a non-object entry giving a
						// null object, sends what 101 and returns before deletions and the version
						// update. The stored version then stays old, so the next query asks for
						// the same changes again.
						app.setDeptMap(depateList);
					} catch (Exception e) {
						e.printStackTrace();
						Message msg=new Message();
			            msg.what=101;
			            msg.obj="部门信息有误";
						mhandler.sendMessage(msg);
						return;
					}
				}
				if(deleteDeptArray!=null){
					for(int i=0;i<deleteDeptArray.length();i++){
						deleteDeptList.add(deleteDeptArray.optString(i));
					}
					app.delDeptMap(app.getTenant(), deleteDeptList);
				}
				// A reply without a version stores 0.
				version=result.optLong("version", 0);
				app.getVersionDbHelper(app.getTenant()).replaceDeptVersion(version);
				
				
				Message msg=new Message();
				msg.what=1;
				// obj carries only the changed departments, not the deletions, and is an empty
				// list when "changelist" is absent.
				msg.obj=depateList;
				mHandler.sendMessage(msg);
			}else{
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
				Message msg=new Message();
				msg.what=101;
				msg.obj=message;
				mhandler.sendMessage(msg);
			}
		}
		
	}
}
