/*
 * Posts user feedback to the server together with device details, the IMEI and the list of
 * installed apps. exe starts a plain thread that builds the app list away from the UI thread. It
 * then hands that list to ReqRunnable through runOnUiThread, and ReqRunnable builds the JSON and
 * starts the task from the UI thread. When mContext is not an Activity, nothing is sent and the
 * Handler gets no message. A reply that passes Helper.check sends what=0, and any other reply
 * sends createLogicErrorMsg.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.InstallSoftInfo;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.SysInfoUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackCommitTask extends BaseAsyncTask {
	public FeedbackCommitTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			Message msg = new Message();
			if (result != null && Helper.check(result)) {
				if (mHandler != null) {
					msg.what = 0;
					mHandler.sendMessage(msg);
				}
			} else {
				if (mHandler != null) {
					mHandler.sendMessage(this.createLogicErrorMsg(result));
				}
			}
		}
	}

	/**
	 * Reads the installed apps into a JSON array; exe calls it on its background thread, not the
	 * UI thread.
	 */
	private JSONArray buildAppInfos() {
		InstallSoftInfo installSoftInfo = new InstallSoftInfo(SSCApp.getInstance());
		JSONArray appinfos = installSoftInfo.getAppInfoArray();
		return appinfos;
	}

	/**
	 * TelephonyManager.getDeviceId needs the phone state permission and can return null on devices
	 * without telephony, which leaves "imei" absent from the JSON.
	 */
	private String getImei() {
		TelephonyManager tm = (TelephonyManager) SSCApp.getInstance().getSystemService(
				SSCApp.getInstance().TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei;
	}

	/**
	 * The thread only gathers app info; the HTTP request starts later, once the Activity runs
	 * ReqRunnable.
	 */
	public void exe(final String feedback) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				JSONArray appinfos = buildAppInfos();
				// Only an Activity can post back to the UI thread here, so any other context ends
				// the feedback silently.
				if (mContext instanceof Activity) {
					((Activity) mContext).runOnUiThread(new ReqRunnable(appinfos, feedback));
				}
			}
		});
		thread.start();
	}

	/**
	 * Carries the app list and the feedback text from the background thread to the UI thread run.
	 */
	private class ReqRunnable implements Runnable {
		private JSONArray appinfos;
		private String feedback;

		public ReqRunnable(JSONArray appinfos, String feedback) {
			this.appinfos = appinfos;
			this.feedback = feedback;
		}

		@Override
		public void run() {
			JSONObject submit = new JSONObject();
			try {
				JSONObject deviceInfo = new JSONObject();

				// The app version code goes inside deviceinfo rather than at the top level of the
				// body.
				int appVersion = SysInfoUtil.getVersionCode(SSCApp.getInstance());
				String brand = Build.BRAND;
				String model = Build.MODEL;
				String manuFacture = Build.MANUFACTURER;
				String androidVersion = Build.VERSION.RELEASE;
				String hardware = Build.HARDWARE;
				deviceInfo.put("brand", brand);
				deviceInfo.put("manufacture", manuFacture);
				deviceInfo.put("model", model);
				deviceInfo.put("sysversion", androidVersion);
				deviceInfo.put("hardware", hardware);
				deviceInfo.put("versioncode", appVersion);
				deviceInfo.put("imei", getImei());

				// If any put fails, the catch leaves submit with only the keys added so far, and
				// the request is still sent.
				submit.put("appinfos", appinfos);
				submit.put("content", feedback);
				submit.put("deviceinfo", deviceInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(submit.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.Feedback));
			post.setEntity(entity);
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
		}

	}

}
