/*
 * Turns lists of staff, department and group ids into the matching objects from the current
 * tenant's address book and hands the result to a Handler. The id lists are given to the
 * constructor. doInBackground looks each id up in the map that SSCApp returns for the tenant and
 * fills a MsgMemberBean. onPostExecute then sends that bean as message code 0 in msg.obj. The
 * Integer parameters passed to execute are not read.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.task;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MsgMemberBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 消息详情模块接收人组装
 * 
 * */
public class MsgMemberTask extends AsyncTask<Integer, Integer, MsgMemberBean> {

	private Handler handler ;
	/**
	 * Any of the three id lists may be null; a null list leaves the matching bean field as
	 * MsgMemberBean initialises it, rather than setting an empty list.
	 */
	private ArrayList<String> staffs ;
	private ArrayList<String> depts ;
	private ArrayList<String> groups ;
	
	public MsgMemberTask(Handler handler,ArrayList<String> staffs,ArrayList<String> depts,ArrayList<String> groups){
		this.handler = handler ;
		this.staffs = staffs ;
		this.depts = depts ;
		this.groups = groups ;
	}
	
	@Override
	protected MsgMemberBean doInBackground(Integer... params) {

		MsgMemberBean msgMemberBean = new MsgMemberBean();
		
		if(staffs!=null){
			ArrayList<Staff> staffList = new ArrayList<Staff>();
			HashMap<String, Staff> staffmap = SSCApp.getInstance().getStaffMap(SSCApp.getInstance().getTenant());
			// Ids are looked up in list order and any id missing from the map is dropped. For
			// staffs [a, b, c] where only b is unknown, the bean gets [A, C]; a repeated id yields
			// the same Staff twice. Departments and groups below follow the same rule.
			for(int i=0;i<staffs.size();i++){
				Staff staff = staffmap.get(staffs.get(i));
				if(staff!=null){
					staffList.add(staff);
				}
			}
			msgMemberBean.staffs = staffList ;
		}
		
		if(depts!=null){
			ArrayList<Dept> deptlist = new ArrayList<Dept>();
			HashMap<String, Dept> deptmap = SSCApp.getInstance().getDeptMap(SSCApp.getInstance().getTenant(), false);
			for(int i=0;i<depts.size();i++){
				Dept dept = deptmap.get(depts.get(i));
				if(dept!=null){
					deptlist.add(dept);
				}
			}
			msgMemberBean.depts = deptlist ;
		}
		
		if(groups!=null){
			ArrayList<Group> grouplist = new ArrayList<Group>();
			HashMap<String, Group> groupmap = SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false);
			for(int i=0;i<groups.size();i++){
				Group group = groupmap.get(groups.get(i));
				if(group!=null){
					grouplist.add(group);
				}
			}
			msgMemberBean.groups = grouplist ;
		}
		
		return msgMemberBean;
	}
	

	@Override
	protected void onPostExecute(MsgMemberBean o) {
		super.onPostExecute(o);

		// The bean is sent even when every id was unknown, so the receiver must handle empty
		// lists.
		if (handler != null) {
			Message msg = new Message();
			msg.what = 0;
			msg.obj = o;
			handler.sendMessage(msg);
		}

	}
	
	
	/**
	 * 测试数据
	 */
	private MsgMemberBean buildTest(){
		MsgMemberBean msgMemberbean = new MsgMemberBean();
		
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		for(int i=0;i<5;i++){
			Staff staff = new Staff();
			staff.setName("张三"+i);
			staff.setId(MD5.encode(UUID.randomUUID().toString()));
			staff.setDeptid(MD5.encode(UUID.randomUUID().toString()));
			staff.setColor(i%5);
			staffs.add(staff);
		}
		
		ArrayList<Dept> depts = new ArrayList<Dept>();
		for(int i=0;i<5;i++){
			Dept dept = new Dept();
			dept.setName("部门"+i);
			dept.setId(MD5.encode(UUID.randomUUID().toString()));
			depts.add(dept);
		}
		
		ArrayList<Group> groups = new ArrayList<Group>();
		for(int i=0;i<5;i++){
			Group group = new Group();
			group.setName("群组"+i);
			group.setId(MD5.encode(UUID.randomUUID().toString()));
			groups.add(group);
		}
		
		msgMemberbean.staffs = staffs ;
		msgMemberbean.depts = depts ;
		msgMemberbean.groups = groups ;
		
		return msgMemberbean ;
	}
	

}
