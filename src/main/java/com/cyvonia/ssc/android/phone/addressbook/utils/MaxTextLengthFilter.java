/*
 * Adds nothing to InputFilter.LengthFilter beyond passing maxLength to it.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import android.text.InputFilter;

/**
 * 限制输入的最大长度
 */
public class MaxTextLengthFilter extends InputFilter.LengthFilter {

	public MaxTextLengthFilter(int maxLength) {
		super(maxLength);
	}
}
