/*
 * Removes staff with repeated ids from a list in place, keeping the first occurrence of each id
 * and the original order.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StaffUtil {
	public static void removeRepetition(ArrayList<Staff> staffs) {
         HashMap<String, String> map = new HashMap<String, String>();
        List<Staff> newList = new ArrayList<Staff>();
        Staff staff;
        // A null list throws at size().
        if(staffs.size()>0){
            for (int i = 0; i < staffs.size(); i++) {
                staff = staffs.get(i);
                String str = map.get(staff.getId());
                if (StringUtil.isEmpty(str)) {
                    newList.add(staff);
                    map.put(staff.getId(), staff.getId());
                }
            }
        }
        // The result is written back through clear and addAll, so callers holding this same list
        // object see the deduplicated contents.
        staffs.clear();
        staffs.addAll(newList);
    }
}
