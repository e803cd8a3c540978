/*
 * Holds one constant, the app identifier string for a third-party integration.
 */
package com.cyvonia.ssc.android.phone.base.common;

public class ThirdPartPara {
	/**
	 * bugly分配密匙
	 * */
	public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";
}
