/*
 * Creates a contact group on the server and, on success, mirrors it into every local copy: the
 * tenant's in-memory group map, the group table, the member table and the shared groupList. add
 * must be called first; it keeps the staff list and name in fields because the reply only carries
 * the new group id, and onPostExecute rebuilds the Group from those fields. Cancellation sends
 * 9702, success sends what=1 with the Group, and a server rejection sends what=101 with the
 * server's text.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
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
import org.json.JSONObject;

/**
 * 创建组
 */
public class AddGroupTask extends BaseAsyncTask{ 
	private ArrayList<String> ids;//存放保存数据库ID
	/**
	 * Kept from add so onPostExecute can fill the Group; the reply does not echo them.
	 */
	private ArrayList<Staff> staffs;
	private String groupName;
	/**
	 * Holds the constructor's handler; the rejection path sends through it, while the cancel and
	 * success paths use the inherited mHandler.
	 */
	private Handler mhandler;
	private SSCApp app;
	private Utils  utils;
	
	public AddGroupTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mhandler=handler;
		app = SSCApp.getInstance();
		utils= new Utils();
	}
	 /**
	  * 添加组请求
	  * @param staffs
	  * @param groupName
	  */
	public void add(ArrayList<Staff> staffs,String groupName){
		try {
			this.staffs=staffs;
			this.groupName=groupName;
			// ids is rebuilt on each add so the member table only gets this request's staff.
			ids=new ArrayList<String>();
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.GroupOperate));
			JSONObject obj = new JSONObject();
			obj.put("action",0);//addgroup
			obj.put("name",groupName);
			JSONArray array = new JSONArray();
			// Each staff id goes both into the JSON array and into ids; a null element throws here
			// and is caught below, so no request is sent.
			for(int i=0;i<staffs.size();i++){
				String id=staffs.get(i).getId();
				array.put(id);
				ids.add(id);
			}
			obj.put("staffs", array);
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
				// The only value taken from the reply; everything else comes from the stored
				// request inputs.
				String id=result.optString("groupid");
				Group group=new Group();
				group.setId(id);
				group.setName(groupName);
				group.setSubStaff(staffs);
				ArrayList<Staff>enableStaff=new ArrayList<Staff>();
				HashMap<String,String> map = new HashMap<String,String>();
				// subStaff keeps every staff, but enableStaff keeps only those whose deptid is
				// found in app.manageDeptMap, and the id map covers every non-null staff. For
				// three staffs where one dept is missing from manageDeptMap: subStaff 3,
				// enableStaff 2, map 3.
				for(int y=0;y<staffs.size();y++){
					Staff staff=staffs.get(y);
					if(staff!=null){
						Dept dept=app.manageDeptMap.get(staff.getDeptid());
						if(dept!=null){
							enableStaff.add(staff);
						}
						map.put(staff.getId(), staff.getId());
					}
				}
				group.setEnableStaff(enableStaff);
				group.setStaffIdmap(map);
				SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false).put(group.getId(), group);
				app.getGroupInfoDbHelper(app.getTenant()).replaceGroup(group);
				app.getGroupMemberDbHelper(app.getTenant()).addGroupMemeber(group.getId(), ids);
				// The new group is inserted just before the first enabled group in groupList, or
				// appended when none is enabled or the list is empty. For [A disabled, B enabled]
				// it lands at index 1, giving [A, new, B].
				if(app.groupList.size()>0){
					boolean add=false;
					for(int i=0;i<app.groupList.size();i++){
						Group g=app.groupList.get(i);
						if(g.isEnable()){
							add=true;
							app.groupList.add(i, group);
							break;
						}
					}
					if(!add){
						app.groupList.add(group);
					}
				}else{
					app.groupList.add(group);
				}
			

				Message msg=new Message();
				msg.what=1;
				msg.obj=group;
				mHandler.sendMessage(msg);
				return;

			}else{
				// The text shown is "explanation", falling back to "message", and finally an empty
				// string when neither is present.
				String message=result.optString("explanation", "");
				if(message.equals("")){
					message=result.optString("message", "");
				}
				Message msg=new Message();
				msg.what=101;
				msg.obj=message;
				mhandler.sendMessage(msg);
			}
		}
	}
}
