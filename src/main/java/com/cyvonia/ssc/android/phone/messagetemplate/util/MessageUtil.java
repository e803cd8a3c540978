/*
 * Builds a short line of recipient names for display by walking group ids, then department ids,
 * then staff ids, and resolving each id through a private lookup against the current tenant's maps
 * in SSCApp. Ids whose name comes back empty are skipped and not counted. One counter runs across
 * all three lists, so at most three names appear, joined by a full-width comma. "等" is appended
 * when another id is reached after the third name.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.util;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageUtil {
	/**
	 * The cap is shared by all three lists, so three group names use it up and leave no room for
	 * any department or staff name.
	 */
	private static int MAX_COUNT = 3;//显示最大的接收人格式
	
	/**
	 * 获取接收人文本
	 * @param staffs
	 * @param depts
	 * @param groups
	 */
	public static String getRecipientsName(ArrayList<String> staffs, ArrayList<String> depts, ArrayList<String> groups, int allCount){
		String recName = "";
		String deptName = "";
		String staffName = "";
		String tempname = "";
		int l = 0,max_name = 0;
		if(groups != null && groups.size() > 0){
			l = groups.size();
			for(int i = 0;i < l;i++){
				// The cap is tested before the next lookup, so "等" is added even if that remaining
				// id would have resolved to an empty name.
				if(max_name == MAX_COUNT){
					return recName + "等";
				}
				tempname = getGroupName(groups.get(i));
				if(!StringUtil.isEmpty(tempname)){
				    // With A, B, C, D and allCount 4, the text becomes "A，B，C". When the fourth id
				    // is reached in any loop, "等" is added to give "A，B，C等".
				    if (max_name < MAX_COUNT - 1 && max_name < allCount - 1) {
				        recName += tempname + "，";
				    } else {
				        recName += tempname;
				    }
					max_name++;
				}
			}
		}
		if(depts != null && depts.size() > 0){
			l = depts.size();
			for(int i = 0;i < l;i++){
				// Department names stay in deptName until the end, so this early return has to
				// join them to recName itself.
				if(max_name == MAX_COUNT){
					deptName += "等";
					return recName + deptName;
				}
				tempname = getDeptName(depts.get(i));
				if(!StringUtil.isEmpty(tempname)){
                    if (max_name < MAX_COUNT - 1 && max_name < allCount - 1) {
                        deptName += tempname + "，";
                    } else {
                        deptName += tempname;
                    }
                    max_name++;
                }
				}
			}
		if(staffs != null && staffs.size() > 0){
			l = staffs.size();
			for(int i = 0;i < l;i++){
				if(max_name == MAX_COUNT){
					staffName += "等";
					return recName + deptName + staffName;
				}
				tempname = getStaffName(staffs.get(i));
				if(!StringUtil.isEmpty(tempname)){
                    if (max_name < MAX_COUNT - 1 && max_name < allCount - 1) {
                        staffName += tempname + "，";
                    } else {
                        staffName += tempname;
                    }
                    max_name++;
                }
			}
		}
		recName = recName + deptName + staffName;
		// A comma is left at the end when fewer names resolve than allCount expects: with allCount
		// 3 and only A and B found, the text is "A，B，", and this step trims it to "A，B".
		if (recName.endsWith("，")) {
			recName = recName.substring(0, recName.length()-1);
		}
		
		
		return (recName);
	}

    /**
     * An id missing from the map gives an empty string, which getRecipientsName skips without
     * counting it.
     */
    private static String getGroupName(String groupid) {
        HashMap<String, Group> groupMap = SSCApp.getInstance().getGroupMap(SSCApp.getInstance().getTenant(), false);
        Group group = groupMap.get(groupid);
        String groupname = "";
        if (group != null) {
            groupname = group.getName();
        }
        return groupname;
    }

    private static String getDeptName(String deptid) {
        HashMap<String, Dept> deptMap = SSCApp.getInstance().getDeptMap(SSCApp.getInstance().getTenant(), false);
        Dept dept = deptMap.get(deptid);
        String deptName = "";
        if (dept != null) {
            deptName = dept.getName();
        }
        return deptName;
    }

    /**
     * Unlike the group and department lookups, the staff map is requested with the tenant as its
     * only argument.
     */
    private static String getStaffName(String staffid) {
        HashMap<String, Staff> staffMap = SSCApp.getInstance().getStaffMap(SSCApp.getInstance().getTenant());
        Staff staff = staffMap.get(staffid);
        String staffName = "";
        if (staff != null) {
            staffName = staff.getName();
        }
        return staffName;
    }
}
