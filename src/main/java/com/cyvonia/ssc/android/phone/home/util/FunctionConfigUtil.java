/*
 * Reads the low four bits of a system config value and sets four app feature flags from them, one
 * bit each.
 */
package com.cyvonia.ssc.android.phone.home.util;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;

/**
 * 根据系统配置中的各个标志位，设置对应功能的开关
 */
public class FunctionConfigUtil {
	
	public static void funcConfig(long systemConfig){
		SSCApp.getInstance().setIsSendSmsInConfigAndApp(isOpen(systemConfig, 0));
		SSCApp.getInstance().setIsAuditSmsInConfigAndApp(isOpen(systemConfig, 1));
		SSCApp.getInstance().setIsAdministatorInConfigAndApp(isOpen(systemConfig, 2));
		SSCApp.getInstance().setIsManagerDeptInConfigAndApp(isOpen(systemConfig, 3));
	}
	private static boolean isOpen(long systemConfig, int funcKey) {
		boolean isopen = false;
		// Tests bit funcKey. For systemConfig 5 (binary 101), keys 0 and 2 are on and keys 1 and 3
		// are off.
		if (((1L << funcKey) & systemConfig) != 0) {
			isopen = true;
		}
		return isopen;
	}

}
