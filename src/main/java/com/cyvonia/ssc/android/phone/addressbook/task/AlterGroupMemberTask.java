/*
 * Adds or removes group members on the server and, on success, applies the same change to the
 * group's staff lists, the in-memory group map, the group and member tables, and the matching
 * groupList entries. addMember or delMember must be called first; each sets action, which
 * onPostExecute uses to choose the add or delete branch. Cancellation sends 9702, success sends
 * what=1, and a server rejection sends what=101 with the server's text.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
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
 * 修改或删除组成员
 */
public class AlterGroupMemberTask extends BaseAsyncTask{ 
	/**
	 * Created once in the constructor and only appended to, so the delete branch's ids.get(0) is
	 * the first id ever added; each instance serves one request.
	 */
	private ArrayList<String> ids;//存放修改的联系人Id
	private Group group;
	/**
	 * 0 after addMember and 1 after delMember; onPostExecute treats any non-zero value as a
	 * delete.
	 */
	private int action;
	private ArrayList<Staff> staffs;
	private ArrayList<Staff>enablelist;
	private Staff staff;
	private String groupName;
	private Handler mhandler;
	private SSCApp app;
	public AlterGroupMemberTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
		mhandler=handler;
		app = SSCApp.getInstance();
		ids= new ArrayList<String>();
	}
	/**
	 * 添加请求 
	 * @param staffs
	 * @param group
	 */
	public void addMember(ArrayList<Staff> staffs,Group group){
		try {
			this.staffs=staffs;
			this.group=group;
			// The enabled list is captured before the request and written back unchanged on
			// success.
			enablelist=group.getEnableStaff();
			action=0;
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.OperateStaff));
			JSONObject obj = new JSONObject();
			obj.put("action",0);//add member
			obj.put("groupid",group.getId());
			JSONArray array = new JSONArray();
			// staffs here is the full new member list, so its ids become the group's whole
			// membership.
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

	/**
	 * 删除请求
	 * @param staff
	 * @param group
	 */
	public void delMember(Staff staff,Group group){
		try {
			this.group=group;
			this.staff = staff;
			action=1;
			HttpPost post = new HttpPost(app.getReqUrl().req(ReqUrl.Path.OperateStaff));
			JSONObject obj = new JSONObject();
			obj.put("action",1);//del member
			obj.put("groupid",group.getId());
			JSONArray array = new JSONArray();
			array.put(staff.getId());
			ids.add(staff.getId());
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
				// Only the first staff with the deleted id is removed from subStaff, and likewise
				// from enableStaff when that list is non-empty.
				if(action!=0){//删除
					String id=ids.get(0);
					ArrayList<Staff> list=group.getSubStaff();
					for(int i=0;i<list.size();i++){
						Staff s=list.get(i);
						if(s.getId().equals(id)){
							list.remove(s);
							break;
						}
					}
					ArrayList<Staff>enables=group.getEnableStaff();
					if(enables!=null&&enables.size()>0){
						for(int i=0;i<enables.size();i++){
							Staff s=enables.get(i);
							if(s.getId().equals(id)){
								enables.remove(s);
								break;
							}
						}
					}
					group.setSubStaff(list);
					SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false).put(group.getId(), group);
					app.getGroupInfoDbHelper(app.getTenant()).replaceGroup(group);
					app.getGroupMemberDbHelper(app.getTenant()).delStaff(group.getId(),id);
					// Only the first groupList entry with the same id is updated, with the
					// already-trimmed lists.
					for(int i=0;i<app.groupList.size();i++){
						Group g=app.groupList.get(i);
						if(g.getId().equals(group.getId())){
							g.setSubStaff(list);
							g.setEnableStaff(enables);
							break;
						}
					}
					if(mHandler!=null){
						Message msg=new Message();
						msg.what=1;
						// The delete result carries the removed staff id as a String, while the
						// add result carries the Group, so the handler must tell the two apart by
						// type.
						msg.obj=id;
						mHandler.sendMessage(msg);
					}
					return;
					
				}else{//添加
					
					group.setSubStaff(staffs);
					group.setEnableStaff(enablelist);
					SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false).put(group.getId(), group);
					app.getGroupInfoDbHelper(app.getTenant()).replaceGroup(group);
					// The list sent is the whole membership, so the stored rows are replaced.
					app.getGroupMemberDbHelper(app.getTenant()).delGroup(group.getId());
					app.getGroupMemberDbHelper(app.getTenant()).addGroupMemeber(group.getId(), ids);
					// Unlike the delete branch there is no break, so every groupList entry with
					// this id gets the new lists.
					for(int i=0;i<app.groupList.size();i++){
						
						Group g=app.groupList.get(i);
						if(g.getId().equals(group.getId())){
							g.setSubStaff(staffs);
							g.setEnableStaff(enablelist);
						}
					}
					if(mHandler!=null){
						Message msg=new Message();
						msg.what=1;
						msg.obj=group;
						mHandler.sendMessage(msg);
					}
				}
			}else{
				String message=result.optString("explanation", "");
				if(message.equals("")){
					message=result.optString("message", "");
				}
				// The null test is on mHandler, but the message goes through mhandler, the handler
				// kept by this class.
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
