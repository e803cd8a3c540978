/*
 * Application subclass whose onCreate adds nothing to the platform's default startup.
 */
package com.cyvonia.ssc.android.phone.account.util;

import android.app.Application;

public class WXApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
