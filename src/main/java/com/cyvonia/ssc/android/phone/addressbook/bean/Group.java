/*
 * Models a contact group: name, creator, creation time, flags and member lists. setName is the one
 * place that derives search keys: it lowercases the name, converts it with PinYin, then fills
 * wholeSpell and simpleSpell from that result. Those keys therefore match the name only while the
 * name is changed through setName. Members go into subStaff through addSubStaff, while enableStaff
 * and staffIdmap are separate containers that addSubStaff leaves alone. All three start empty and
 * non-null, but their setters can replace them.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

import android.text.TextUtils;

import com.cyvonia.ssc.android.phone.addressbook.index.PinYin;
import com.cyvonia.ssc.android.phone.addressbook.utils.SearchUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class Group extends BaseBean {

	private static final long serialVersionUID = -8880449760971217257L;
	private ArrayList<Staff> subStaff;
	private ArrayList<Staff> enableStaff;
	private HashMap<String, String> staffIdmap;
	private long creatTime;
	private String description;
	private String creatorId;
	private String memo;
	private long ordinal;
	private String simpleSpell;
	private String wholeSpell;// 全拼

	private boolean isEnable;
	private boolean isDelete;
	private boolean isAcceptPush;
	private boolean checked;

	/**
	 * creatTime starts at -1, which stands for no creation time given; a new group is enabled,
	 * accepts push and is unchecked.
	 */
	public Group() {
		subStaff = new ArrayList<Staff>();
		enableStaff = new ArrayList<Staff>();
		staffIdmap = new HashMap<String, String>();
		creatTime = -1l;
		isEnable = true;
		isDelete = false;
		isAcceptPush = true;
		checked = false;
	}

	/**
	 * setName runs before the phonetic argument is applied, so a non-empty phonetic replaces the
	 * derived one while wholeSpell and simpleSpell still come from the name; for example, passing
	 * an empty phonetic keeps the PinYin result.
	 */
	public Group(String id, String name, String phonetic, String desc, String owner, long creattime) {
		this();
		this.id = id;
		this.setName(name);
		this.description = desc;
		this.creatorId = owner;
		this.creatTime = creattime;
		if (!TextUtils.isEmpty(phonetic))
			this.phonetic = phonetic;

	}

	/**
	 * Assigns name directly rather than through setName, so wholeSpell and simpleSpell keep the
	 * values from the previous name.
	 */
	public void reset(String id, String name, String superid, String phonetic) {
		this.id = null;
		this.name = null;
		this.id = id;
		this.name = name;
		if (!TextUtils.isEmpty(phonetic))
			this.phonetic = phonetic;
	}

	/**
	 * Returns the value stored by the last setName or setWholeSpell call; nothing is recomputed
	 * here.
	 */
	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	/**
	 * The name must be non-null, because toLowerCase is called on it. Lowercasing before PinYin
	 * makes the stored spellings lowercase.
	 */
	@Override
	public void setName(String name) {
		super.setName(name);
		this.phonetic = PinYin.transform(name.toLowerCase());
		this.wholeSpell = SearchUtil.getWholeSpell(phonetic);
		this.simpleSpell = SearchUtil.getSimpleSpell(phonetic);
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String creatorId) {
		this.creatorId = creatorId;
	}

	public boolean isAcceptPush() {
		return isAcceptPush;
	}

	public void setAcceptPush(boolean isAcceptPush) {
		this.isAcceptPush = isAcceptPush;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public ArrayList<Staff> getSubStaff() {
		return subStaff;
	}

	/**
	 * Appends without checking for duplicates, so adding the same staff twice lists it twice;
	 * enableStaff is not updated.
	 */
	public void addSubStaff(Staff staff) {
		this.subStaff.add(staff);
	}

	public long getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(long creatTime) {
		this.creatTime = creatTime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setSubStaff(ArrayList<Staff> subStaff) {
		this.subStaff = subStaff;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public HashMap<String, String> getStaffIdmap() {
		return staffIdmap;
	}

	public void setStaffIdmap(HashMap<String, String> staffIdmap) {
		this.staffIdmap = staffIdmap;
	}

	public long getOrdinal() {
		return ordinal;
	}

	public ArrayList<Staff> getEnableStaff() {
		return enableStaff;
	}

	public void setEnableStaff(ArrayList<Staff> enableStaff) {
		this.enableStaff = enableStaff;
	}

	public void setOrdinal(long ordinal) {
		this.ordinal = ordinal;
	}

}
