/*
 * Orders ChooseBean items by ascending getType; equal types compare as 0, so a stable sort keeps
 * their order.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.util;

import com.cyvonia.ssc.android.phone.utils.choosemember.bean.ChooseBean;

import java.util.Comparator;

public class SelectMemberComparator implements Comparator<ChooseBean> {
	@Override
	public int compare(ChooseBean lhs, ChooseBean rhs) {
		return lhs.getType() < rhs.getType() ? -1 : lhs.getType() > rhs
				.getType() ? 1 : 0;
	}
}
