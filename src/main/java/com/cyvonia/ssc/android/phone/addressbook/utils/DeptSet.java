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
				// A null dept or an order of -1 has no order; such depts are placed after all ordered
				// depts and keep their relative positions.
				boolean lhsUnordered = lhs == null || lhs.getOrder() == -1;
				boolean rhsUnordered = rhs == null || rhs.getOrder() == -1;
				if(lhsUnordered || rhsUnordered)
					return lhsUnordered == rhsUnordered ? 0 : (lhsUnordered ? 1 : -1);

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
