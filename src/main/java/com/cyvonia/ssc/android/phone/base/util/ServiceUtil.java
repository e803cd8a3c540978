/*
 * Checks whether a service is running by scanning the running-service list for an exact class-name
 * match, and returns at the first match.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.app.ActivityManager;
import android.content.Context;

public class ServiceUtil {

	/** 判断指定类名的服务是否正在运行 */
	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
			// The name is compared with the component's full class name, so callers pass
			// Class.getName() rather than a simple name.
			if (serviceClassName.equals(info.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
