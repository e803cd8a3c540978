/*
 * Resets app-wide login state in doInBackground: the SSCApp instance's data, the static tenant,
 * the HTTP cookie in memory and its saved property. It returns true in every case.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

/**
 * 清除登录残留数据：通讯录缓存、当前租户、cookie、财务云数据
 */
public class CleanDataAsyncTask extends AsyncTask<Integer, Integer, Boolean> {

	private Context mContext;

	public CleanDataAsyncTask(Context context) {
		// Keeps the application context, so the task holds no reference to an Activity passed in.
		this.mContext = context.getApplicationContext();
	}

	@Override
	protected Boolean doInBackground(Integer... params) {
		SSCApp app = SSCApp.getInstance();
		app.reset();
		app.isFinish = false;
		app.setDealTypeModels(null);
		SSCApp.tenant = null;
		HttpJson.setCookie(null);
		new PropertiesConfig().saveProperty(mContext, "cookie", null);
		return true;
	}
}
