/*
 * Colors the status bar to match the title color on API 21 and later, and makes a splash window
 * fullscreen.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.WindowManager;

/**
 * 设置沉浸式菜单：状态栏与标题栏同色
 */
public class SystemBarUtil {

	public static final String TITLE_COLOR = "#00A1E9";

	public static void initSystemBar(Activity activity) {
		// setStatusBarColor exists only from API 21, and it takes effect only when the window
		// draws system bar backgrounds, so that flag is added first. On older versions the default
		// bar is kept.
		if (Build.VERSION.SDK_INT >= 21) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(Color.parseColor(TITLE_COLOR));
		}
	}

	/** 与启动页一样全屏显示 */
	public static void initSystemBar4Spalsh(Activity activity) {
		// The same flag is passed as both value and mask, so only the fullscreen bit changes.
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
