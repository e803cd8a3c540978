/*
 * Reads this package's version code and version name from PackageManager. If the lookup throws,
 * getPackageInfo returns null and the callers fall back to 0 and an empty string.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 本程序的版本信息
 */
public class SysInfoUtil {

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}
}
