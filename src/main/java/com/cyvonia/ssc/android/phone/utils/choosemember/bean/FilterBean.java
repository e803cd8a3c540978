/*
 * Serializable filter definition from the server, where type selects the fields FilterStaffTask
 * reads: conditions for 0, time0/time1 for 1, content0/content1 for 2 to 4.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterBean implements Serializable {
    public ArrayList<Condition> conditions;
    public String id;
    public String title;
    public String content0;
    public String content1;
    public long time0 = -1;
    public long time1 = -1;
    public int type;
    public int maxCount;
    public boolean scope;
}
