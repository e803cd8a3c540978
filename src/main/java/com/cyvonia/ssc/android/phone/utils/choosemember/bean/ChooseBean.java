/*
 * Holds one chosen member in the member picker: a kind code, the chosen object's id, and one slot
 * each for a staff member, a department or a group. The class only stores these values and checks
 * nothing.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.bean;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;

/**
 * 已选成员：type 0 部门，1 员工，2 群组；id 为所选对象的 id
 */
public class ChooseBean {
	private int type;
	private String id;
	private Staff staff;
	private Dept dept;
	private Group group;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Staff getStaff() {
		return staff;
	}

	public void setStaff(Staff staff) {
		this.staff = staff;
	}

	public Dept getDept() {
		return dept;
	}

	public void setDept(Dept dept) {
		this.dept = dept;
	}

	public Group getGroup() {
		return group;
	}

	public void setGroup(Group group) {
		this.group = group;
	}
}
