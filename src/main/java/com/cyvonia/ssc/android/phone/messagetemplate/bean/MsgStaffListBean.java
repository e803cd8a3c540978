/*
 * Serializable container for staff, group and department entries as id-name pairs, plus a
 * RecipientsBean reference.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MsgStaffListBean implements Serializable {
	
	public ArrayList<MsgStaffBean> staffs;
	
	public ArrayList<MsgStaffBean> groups;

	public ArrayList<MsgStaffBean> depts;
	
	public RecipientsBean recipientsBean;
	
}
