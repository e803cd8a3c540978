/*
 * Passes verbose and error messages straight to android.util.Log under the given tag.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.util.Log;

/**
 * 日志
 */
public class SSCLog {

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
