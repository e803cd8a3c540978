/*
 * Models one department as a node in a tree: each Dept holds its parent id, a link to its parent
 * object, and lists of child departments and staff. Links are made from the child side:
 * setSuperior stores the parent and appends this Dept to the parent's child list, so the tree is
 * built by calling it once per child. getSubDept and getSubStaffs pass their lists to DeptSet.sort
 * and StaffSet.sort on every read, while getDirectSubDepts returns the child list as it stands.
 * Search spellings are computed from the name through PinYin and SearchUtil each time they are
 * read.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

import com.cyvonia.ssc.android.phone.addressbook.index.PinYin;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.SearchUtil;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 部门实体
 */
public class Dept extends BaseBean implements Serializable {

	public static final int SUB = 0; // SUB表示子部门
	public static final int SELF = 1; // SELF表示本部门

	private static final long serialVersionUID = -6021945968104333024L;
	/**
	 * Parent id as a plain string; setting it does not link to the parent object, which only
	 * setSuperior does.
	 */
	private String superId;
	// 父部门ID

	private ArrayList<Dept> subDept;
	// 子部门

	private Dept superior;
	private ArrayList<Staff> subStaffs;
	private String code;
	private String phoneic;
	private String simpleSpell;
	private String wholeSpell;
	private String memo;
	private long order;
	private boolean isDelete;
	private boolean clickable = true;
	/**
	 * Starts at -1 from the no-argument constructor, so -1 means no level has been assigned.
	 */
	private int level;
	private boolean checked = false;

	public void setSuperId(String superId) {
		this.superId = superId;
	}

	/**
	 * Sorts on every call, not once; an empty or null list is returned as it is, without sorting.
	 */
	public ArrayList<Dept> getSubDept() {
		if (subDept != null && subDept.size() != 0)
			DeptSet.sort(subDept);
		return subDept;
	}

	/**
	 * Each other constructor runs this first, so a new Dept always starts with empty, non-null
	 * child and staff lists and is not deleted, clickable and unchecked.
	 */
	public Dept() {
		this.isDelete = false;
		this.subDept = new ArrayList<Dept>();
		this.subStaffs = new ArrayList<Staff>();
		this.clickable = true;
		this.level = -1;
		this.checked = false;
	}

	public void setSubDept(ArrayList<Dept> subDept) {
		this.subDept = subDept;
	}

	/**
	 * Phonetic is derived from the name only here, at construction; later changes to name through
	 * reset leave it as it was.
	 */
	public Dept(String id, String name, String superid) {
		this();
		this.id = id;
		this.name = name;
		this.superId = superid;
		this.phonetic = PinYin.transform(name);
	}

	public Dept(String id, String name, String superid, long order) {
		this();
		this.id = id;
		this.name = name;
		this.superId = superid;
		this.phonetic = PinYin.transform(name);
		this.order = order;
	}

	public Dept(String id, String name, String superid, long order, String code) {
		this();
		this.id = id;
		this.name = name;
		this.superId = superid;
		this.phonetic = PinYin.transform(name);
		this.order = order;
		this.code = code;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean clickable) {
		this.clickable = clickable;
	}

	/**
	 * Recomputes from the current name on every call, writing both phoneic and simpleSpell, so the
	 * stored values are only as fresh as the last call.
	 */
	public String getSimpleSpell() {
		this.phoneic = PinYin.transform(name);
		this.simpleSpell = SearchUtil.getSimpleSpell(this.phoneic);
		return this.simpleSpell;
	}

	public String getWholeSpell() {
		this.phoneic = PinYin.transform(name);
		this.wholeSpell = SearchUtil.getWholeSpell(this.phoneic);
		return wholeSpell;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}

	public ArrayList<Staff> getSubStaffs() {
		if (subStaffs != null && subStaffs.size() != 0)
			StaffSet.sort(subStaffs);
		return subStaffs;
	}

	public void setSubStaffs(ArrayList<Staff> subStaffs) {
		this.subStaffs = subStaffs;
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

	public String getSuperId() {
		return superId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * The superior must be non-null, since it is dereferenced straight away; each call appends
	 * this Dept again, so two calls with the same parent put it twice in that parent's child list.
	 */
	public void setSuperior(Dept superior) {
		this.superior = superior;
		this.superior.addSubDept(this);

	}

	private void addSubDept(Dept subDept) {
		this.subDept.add(subDept);
	}

	public Dept getSuperior() {
		return superior;
	}

	/**
	 * Unlike getSubDept, this returns the list without sorting it.
	 */
	public ArrayList<Dept> getDirectSubDepts() {
		return this.subDept;
	}

	/**
	 * Replaces only id, name and superId; phonetic, spellings, the parent link and the child lists
	 * keep their old values.
	 */
	public void reset(String id, String name, String superid) {
		this.id = null;
		this.name = null;
		this.superId = null;
		this.id = id;
		this.name = name;
		this.superId = superid;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

}
