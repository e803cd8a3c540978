/*
 * Classifies search text by regex in a fixed order: any Chinese character wins, then all-lowercase
 * letters, then a digit, plus or slash followed by digits, so "ZS" falls to TYPE_OTHER.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.activity.AddressBookActivity;

/**
 * 判断搜索内容的类型：中文、拼音、电话或其它
 */
public class JudgeSearchType {

	public int judgeType(String text) {
		if (text.matches(".*[\\u4e00-\\u9fa5].*"))
			return AddressBookActivity.TYPE_CHINESE;
		if (text.matches("[a-z]+"))
			return AddressBookActivity.TYPE_PHONETIC;
		if (text.matches("^([0-9]|[/+])[0-9]*"))
			return AddressBookActivity.TYPE_MOBILE;
		return AddressBookActivity.TYPE_OTHER;
	}
}
