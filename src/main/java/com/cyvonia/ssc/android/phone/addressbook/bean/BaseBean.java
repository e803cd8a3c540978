/*
 * Holds the id and name shared by department, group and staff beans, plus a phonetic field that
 * has no accessor, so only subclasses or package code set it.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

import java.io.Serializable;

/**
 * 部门、群组、员工共有的编号与名称
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 4410237806335728213L;
	protected String id;
	protected String name;
	protected String phonetic;// 拼音，以";"分隔

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
