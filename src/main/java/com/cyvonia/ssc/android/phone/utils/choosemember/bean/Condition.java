/*
 * Serializable option inside a filter: server id and display text, plus check flags set by the
 * user.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.bean;

import java.io.Serializable;

public class Condition implements Serializable {
    public static final int MORE = 1;
    public static final int PUCK_UP = 2;
    public String id;
    public String content;
    public boolean checked;
    public boolean temporaryCheck;
    public int type;
}
