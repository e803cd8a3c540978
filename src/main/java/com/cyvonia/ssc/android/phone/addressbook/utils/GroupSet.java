/*
 * Sorts groups in place by full spelling, then by name when the spellings are equal. A null group
 * or a null spelling on either side compares as equal to anything.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Group;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupSet {
	public static void sort(ArrayList<Group> list) {

		Collections.sort(list, new Comparator<Group>() {

			@Override
			public int compare(Group lhs, Group rhs) {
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
