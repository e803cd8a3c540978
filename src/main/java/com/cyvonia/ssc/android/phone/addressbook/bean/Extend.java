/*
 * Plain serializable holder of one custom staff field: a type tag, title and content.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

import java.io.Serializable;

/**
 * 人员自定义字段实体
 * 
 */
public class Extend implements Serializable {

	public int type;// 类型标识
	public String title;
	public String content; // 内容
	
}
