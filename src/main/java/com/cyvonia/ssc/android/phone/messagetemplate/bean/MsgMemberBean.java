/*
 * Serializable holder of chosen address-book entries, keeping staff, departments and groups in
 * three separate lists that callers fill directly.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgMemberBean implements Serializable{
	public ArrayList<Staff> staffs;
	public ArrayList<Dept> depts;
	public ArrayList<Group> groups;
}
