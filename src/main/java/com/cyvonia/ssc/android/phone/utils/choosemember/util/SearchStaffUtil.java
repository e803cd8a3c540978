/*
 * Turns a ';'-separated whole spell into initials or into one joined spelling, and filters staff
 * by a key. The result of search keeps source order, holds no element twice and is never sorted.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.util;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class SearchStaffUtil {
	public static final String SPLIT_CHAR = ";";

	/**
	 * 获得简拼
	 * 
	 * @param wholeSpell
	 * @return
	 */
	public static String getSimpleSpell(String wholeSpell) {
		// Each non-empty segment contributes its first character: "zhang;san" gives "zs"; null or
		// "" gives "".
		String simpleSpell = "";
		if (wholeSpell != null && wholeSpell.length() > 0) {
			String[] enStrs = wholeSpell.split(SPLIT_CHAR);
			for (int j = 0, len = enStrs.length; j < len; j++) {
				if (enStrs[j].length() > 0) {
					simpleSpell += enStrs[j].charAt(0);
				}
			}
		}
		return simpleSpell;
	}

	public static String getWholeSpell(String wholeSpell) {
		try {
			// Removing ';' gives "zhangsan" from "zhang;san"; null makes replaceAll throw, which
			// is caught, so null comes back.
			wholeSpell = wholeSpell.replaceAll(SPLIT_CHAR, "");
		} catch (Exception e) {
		}
		return wholeSpell;
	}

	public static ArrayList<Staff> search(ArrayList<Staff> source, String key) {
		ArrayList<Staff> filterList = new ArrayList<Staff>();
		// No key means no results, and source is not read; with a key, source must be non-null.
		if (StringUtil.isEmpty(key)) {
			return filterList;
		}
		// A digit, '/' or '+' prefix selects literal name matching after stripping hyphens and
		// whitespace; phone numbers are not compared here.
		if (key.matches("^([0-9]|[/+]).*")) {
			key = key.replaceAll("\\-|\\s", "");
			for (Staff stff : source) {
				if (stff.getName() == null)
					continue;
				if (stff.getName().contains(key)) {
					if (!filterList.contains(stff))
						filterList.add(stff);
				}
			}
		} else {
			for (Staff stff : source) {
				if (StringUtil.isEmpty(stff.getName())
						|| StringUtil.isEmpty(stff.getSimpleSpell())
						|| StringUtil.isEmpty(stff.getWholeSpell())) {
					continue;
				}
				if (stff.getName().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))
						|| stff.getSimpleSpell().toLowerCase(Locale.CHINESE)
								.contains(key.toLowerCase(Locale.CHINESE))
						|| stff.getWholeSpell().toLowerCase(Locale.CHINESE)
								.contains(key.toLowerCase(Locale.CHINESE))) {
					if (!filterList.contains(stff))
						filterList.add(stff);
				}
			}
		}
		return filterList;
	}
}
