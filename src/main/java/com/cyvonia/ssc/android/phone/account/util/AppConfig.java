/*
 * Returns the fixed asset path of the Weex script for the wallet page.
 */
package com.cyvonia.ssc.android.phone.account.util;

public class AppConfig {

	/**
	 * 我的钱包页面
	 */
	public static String getLaunchUrl() {
		return "file://assets/myaccount.js";
	}
}
