package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeptSet {
	public static void sort(ArrayList<Dept> list) {

		Collections.sort(list, new Comparator<Dept>() {

			@Override
			public int compare(Dept lhs, Dept rhs) {
				// A null dept or an order of -1 counts as equal to anything, so such depts are not
				// moved by order.
				if(lhs == null || rhs == null || lhs.getOrder() == -1 || rhs.getOrder() == -1)
					return 0;

				Long l = lhs.getOrder();
				Long r = rhs.getOrder();
				int orderCompare = l.compareTo(r);
				// If the orders are equal, sort by whole spell when both have one; otherwise sort
				// by name.
				if(orderCompare == 0){
					if(lhs.getWholeSpell() != null && rhs.getWholeSpell() != null)
						return lhs.getWholeSpell().compareTo(rhs.getWholeSpell());
					else
						return lhs.getName().compareTo(rhs.getName());
				}
				return orderCompare;
			}
		});

	}
}
