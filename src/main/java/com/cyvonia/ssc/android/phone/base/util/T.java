/*
 * Shows a toast with the given text. showShort and showLong only fix the duration passed to show,
 * which creates and shows a new Toast on every call.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class T {

	public static void showShort(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_SHORT);
	}

	public static void showLong(Context context, CharSequence message) {
		show(context, message, Toast.LENGTH_LONG);
	}

	public static void show(Context context, CharSequence message, int duration) {
		Toast.makeText(context, message, duration).show();
	}
}
