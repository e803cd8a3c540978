/*
 * Small string helpers. sub5String counts UTF-16 chars, so "ABCDEFG" becomes "ABCDE...", while
 * null and strings of five chars or fewer are returned unchanged.
 */
package com.cyvonia.ssc.android.phone.base.util;

public class StringUtil {

	/** null 或空串 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** 超过5个字时截取前5个字并加省略号，用于显示姓名 */
	public static String sub5String(String str) {
		if (str != null && str.length() > 5) {
			return str.substring(0, 5) + "...";
		}
		return str;
	}
}
