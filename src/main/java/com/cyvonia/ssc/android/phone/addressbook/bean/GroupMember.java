/*
 * Plain holder for one group member row. groupId, joinTime and memo have setters only, while name,
 * defaultMobile and the two spell fields have getters only, so code in this class never assigns
 * them and they read null unless filled some other way.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

/**
 * 群组成员（groupmember表中的一行）
 */
public class GroupMember {

	private String groupId;
	private String staffId;
	private long joinTime;
	private String memo;
	private String name;
	private String defaultMobile;
	private String simpleSpell;
	private String wholeSpell;

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getStaffId() {
		return staffId;
	}

	public void setStaffId(String staffId) {
		this.staffId = staffId;
	}

	public void setJoinTime(long joinTime) {
		this.joinTime = joinTime;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public String getDefaultMobile() {
		return defaultMobile;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

}
