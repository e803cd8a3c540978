/*
 * Holds one request header as a name and value pair; K and V are the JSON keys JSONParseHelper
 * reads to build one.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.bean;

import java.io.Serializable;

public class Heads implements Serializable{
	private static final long serialVersionUID = -1530825967079590742L;
	public static final String K = "k";
	public static final String V = "v";
	public String k;    //头部参数名称
	public String v;    //头部参数值
	
	public Heads(String k, String v) {
		this.k = k;
		this.v = v;
	}	
}
