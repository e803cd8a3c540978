/*
 * Keeps a static, synchronized stack of activities: adding moves an activity to the top, lookups
 * first prune finished or destroyed entries, and closing by class finishes every instance of that
 * exact class.
 */
package com.cyvonia.ssc.android.phone.account.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Weex 宿主界面栈，栈顶是当前界面；已结束的界面自动移除
 */
public class CacheActivityUtil {
	private static final ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static synchronized void addActivity(Activity activity) {
		removeFinished();
		// Removing before adding keeps each activity in the list once, so re-adding one only moves
		// it to the top.
		activityList.remove(activity);
		activityList.add(activity);
	}

	public static synchronized Activity getNowActivity() {
		removeFinished();
		return activityList.isEmpty() ? null : activityList.get(activityList.size() - 1);
	}

	public static synchronized void finishSingleActivityByClass(Class<?> cls) {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (activity.getClass().equals(cls)) {
				activityList.remove(i);
				activity.finish();
			}
		}
	}

	private static void removeFinished() {
		for (int i = activityList.size() - 1; i >= 0; i--) {
			Activity activity = activityList.get(i);
			if (activity.isFinishing() || activity.isDestroyed()) {
				activityList.remove(i);
			}
		}
	}
}
