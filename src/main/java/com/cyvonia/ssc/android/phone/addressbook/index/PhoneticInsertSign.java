/*
 * Binary-search result: a table position, and whether to insert there or merge.
 */
package com.cyvonia.ssc.android.phone.addressbook.index;

public class PhoneticInsertSign {
	int loc;
	boolean isInsert;
	
	public PhoneticInsertSign(int loc, boolean isInsert) {
		this.loc=loc;
		this.isInsert=isInsert;
	}
}
