/*
 * Sorts staff in place by full spelling, then by name when the spellings are equal. A null staff
 * member or a null spelling on either side compares as equal to anything.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StaffSet {
	public static void sort(List<Staff> list) {

		Collections.sort(list, new Comparator<Staff>() {

			@Override
			public int compare(Staff lhs, Staff rhs) {
				if(lhs == null || rhs == null || lhs.getWholeSpell() == null || rhs.getWholeSpell() == null)
					return 0;

				int orderCompare = lhs.getWholeSpell().compareTo(rhs.getWholeSpell());
				if(orderCompare == 0){
					// A null name throws when the spellings are equal.
					return lhs.getName().compareTo(rhs.getName());
				}
				return orderCompare;
			}
		});

	}
}
