/*
 * Builds a lookup from department id to department name in one pass over the list. If two
 * departments share an id, the later one's name replaces the earlier.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;

import java.util.ArrayList;
import java.util.HashMap;

public class CodeName {
    public HashMap<String, String> getDeptName(ArrayList<Dept> deptList){
        HashMap<String, String> deptMap = null;
        // A null or empty list gives null, not an empty map, so callers must check for null.
        if(deptList == null ||deptList.size() == 0)
            return null;
            deptMap = new HashMap<String, String>();
            for(int i = 0 ; i < deptList.size(); i ++){
                Dept d = deptList.get(i);
                deptMap.put(d.getId(), d.getName());
            }
            return deptMap;
    }
}
