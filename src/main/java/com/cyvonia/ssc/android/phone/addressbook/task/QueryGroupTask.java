/*
 * Synchronises the user's contact groups with the server using a stored group version. query posts
 * that version to the QueryGroups path on the thread-pool executor. doInBackground first takes the
 * tenant's staff and group maps, so that onPostExecute can resolve member ids and edit the groups.
 * Changed groups are rebuilt, put in the group map, saved to the database and each given a
 * GroupMemberTask. Deleted ids are dropped from the map and the database and also get a
 * GroupMemberTask. The new version is saved, app.groupList is rebuilt from the map and sorted, and
 * the handler gets what 1.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.db.VersionDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.utils.Utils;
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
import org.json.JSONException;
import org.json.JSONObject;

public class QueryGroupTask extends BaseAsyncTask{

	private SSCApp app = SSCApp.getInstance();
	private HashMap<String, Group> groupMap;
	private HashMap<String, Staff> staffMap;
	private Utils utils;
	/**
	 * Because this field is declared here, it hides any inherited mHandler within this class, so
	 * messages go to the handler passed to the constructor.
	 */
	private Handler mHandler;
	
	public QueryGroupTask(Context context,Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> reqMap) {
		super(context,handler,reqMap);
		mHandler = handler;
		utils = new Utils();
	}
	
	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		// Both maps are fetched on the background thread before the request runs, and
		// onPostExecute relies on them being set. staffMap is only read for lookups, while
		// groupMap is changed in place.
		staffMap = app.getStaffMap(app.getTenant());
		groupMap = app.getGroupMap(app.getTenant(), false);
		return super.doInBackground(params);
	}

	
	public void query(){
		try{
			VersionDbHelper helper = app.getVersionDbHelper(app.getTenant());
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.QueryGroups));
			JSONObject obj = new JSONObject();
			obj.put("version", helper.getGroupVersion());
			StringEntity entity = new StringEntity(obj.toString(),"utf-8");
			post.setEntity(entity);
			this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new HttpJson(post));
		}catch(Exception ex){
			ex.printStackTrace();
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
				try {
					JSONArray changeArray = result.optJSONArray("changelist");
					JSONArray delArray = result.optJSONArray("dellist");
					// A reply without a version yields 0, and that 0 is what gets stored.
					long version = result.optLong("version");
					if(changeArray!=null&&changeArray.length()>0){
						ArrayList<Group> groups = new ArrayList<>();
						for(int i=0;i<changeArray.length();i++){
							JSONObject object = changeArray.getJSONObject(i);
							Group group = new Group();
							group.setId(object.optString("groupid"));
							group.setCreatTime(object.optLong("time"));
							group.setName(object.optString("name"));
							// "edit" defaults to false, so a group without the flag is stored as
							// not enabled.
							boolean editable = object.optBoolean("edit",false);
							group.setEnable(editable);
							group.setOrdinal(object.optLong("ordinal"));
							
							JSONArray memberArray = object.optJSONArray("staffs");
							ArrayList<Staff> subList = new ArrayList<Staff>();
							ArrayList<Staff> enableList = new ArrayList<Staff>();
							ArrayList<String> staffIds = new ArrayList<String>();
							HashMap<String, String> map = new HashMap<>();
							if(memberArray!=null){
								for(int j = 0;j<memberArray.length();j++){
									// Member ids missing from staffMap are skipped entirely and
									// enter none of the lists, the id map or staffIds. For
									// example, three ids with one unknown give a group of two
									// members.
									Staff staff = staffMap.get(memberArray.get(j).toString());
									if(staff!=null){
										map.put(staff.getId(), staff.getId());
										subList.add(staff);
										staffIds.add(staff.getId());
										// A member also goes into the enabled list when its
										// department is found in app.manageDeptMap.
										Dept dept = app.manageDeptMap.get(staff.getDeptid());
										if(dept!=null){
											enableList.add(staff);
										}
									}
								}
							}
							group.setStaffIdmap(map);
							group.setSubStaff(subList);
							group.setEnableStaff(enableList);
							// put replaces any cached group with the same id, so a changed group
							// fully takes the place of the old one.
							groupMap.put(group.getId(), group);
							groups.add(group);
							// One GroupMemberTask per changed group, given its member ids, which
							// replace the stored ones.
							GroupMemberTask task = new GroupMemberTask(group.getId(), staffIds, null, true);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
						}
						// All changed groups are saved in one batch after the loop.
						app.getGroupInfoDbHelper(SSCApp.getInstance().getTenant()).replaceGroup(groups);
					}
					
					if(delArray!=null&&delArray.length()>0){
						for(int i=0;i<delArray.length();i++){
							String id = delArray.optString(i);
							groupMap.remove(id);
							GroupMemberTask task = new GroupMemberTask(id, null, null, true);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,0);
							app.getGroupInfoDbHelper(SSCApp.getInstance().getTenant()).delGroup(id);
						}
					}	
					
					// The version is saved only after both lists are applied. A JSONException from
					// getJSONObject skips this step, so the next query resends the old version,
					// even though the groups processed before the failing entry are already in
					// groupMap and have their member tasks started.
					app.getVersionDbHelper(SSCApp.getInstance().getTenant()).replaceGroupVersion(version);
					// The list is cleared and refilled from the whole map, so its order comes only
					// from GroupSort and not from the order of the server reply.
					app.groupList.clear();
					app.groupList.addAll(utils.getGroupList(groupMap));
					utils.GroupSort(app.groupList);
					if (mHandler != null) {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg);
					}
					new Thread(new Runnable() {
						
						@Override
						public void run() {
						}
					}).start();
				} catch (JSONException e) {
					e.printStackTrace();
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
