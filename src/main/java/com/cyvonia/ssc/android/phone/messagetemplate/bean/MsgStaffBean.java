/*
 * Serializable pair of an id and a name, both set once through the constructor.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.bean;

import java.io.Serializable;

public class MsgStaffBean implements Serializable{

	public String id;
	public String name;
	
	public MsgStaffBean(String id, String name) {
		super();
		this.id = id;
		this.name = name;
	}
	
	
	
}
