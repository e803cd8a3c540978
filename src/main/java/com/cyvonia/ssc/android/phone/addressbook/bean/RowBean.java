/*
 * Serializable name and content pair; code stays null unless assigned after construction.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

import java.io.Serializable;

public class RowBean implements Serializable {
	public String name;
	public String content;
    public String code;

    public RowBean(String name, String content) {
        this.name = name;
        this.content = content;
    }
}
