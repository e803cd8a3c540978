/*
 * Logs in by posting the client send time and app version, then applies the reply to shared SSCApp
 * state. A reply that passes Helper.check stores the tenant, staff name, department, own id,
 * message delay and head colour, and sets fixedMsg. It then computes the server clock offset,
 * hands the config value to FunctionConfigUtil and sends what=0 with an optional Version under
 * "version". Any other reply sends createLogicErrorMsg. Both exe and onPostExecute make GMT+08:00
 * the process default time zone before reading the clock.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.SysInfoUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.util.FunctionConfigUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends BaseAsyncTask {

	public LoginTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	/**
	 * processing the result of LoginTask
	 * 
	 * @param result
	 */
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			Message msg = new Message();
			if (Helper.check(result)) {
				String tenantid = result.optString("tenantid");
				String staffname = result.optString("staff");
				String deptid = result.optString("deptid");
				String staffid = result.optString("staffid");
				// optLong gives 0 for a missing timestamp, which would skew the offset computed
				// below.
				long cltsend = result.optLong("cltsend");
				long srvrecv = result.optLong("srvrecv");
				long srvsend = result.optLong("srvsend");
				long msgdelayed = result.optLong("msgdelayed");
				long config = result.optLong("config");
				int headcolor = result.optInt("headcolor");
				// fixedMsg is written directly on the instance, unlike the fields below that use
				// the ConfigAndApp setters.
				SSCApp.getInstance().fixedMsg = result.optString("fixedmsg");
				JSONObject version = result.optJSONObject("version");
				Version ver = null;
				if (version != null) {
					int immediate = version.optInt("immediate");
					int versionNo = version.optInt("versionno");
					String versionName = version.optString("versionname");
					String updateUrl = version.optString("updateurl");
					JSONArray desArr = version.optJSONArray("des");
					ArrayList<String> des = new ArrayList<String>();
					if (desArr != null) {
						int desCount = desArr.length();
						String desText = null;
						for (int i = 0; i < desCount; i++) {
							desText = desArr.optString(i);
							if (!StringUtil.isEmpty(desText)) {
								des.add(desText);
							}
						}
					}
					ver = new Version(immediate, versionNo, versionName,
							updateUrl, des);
				}

				// The tenant is kept both in the static SSCApp.tenant and through
				// setConfigLastTenant.
				SSCApp.tenant = tenantid;

				SSCApp.getInstance().setConfigLastTenant(tenantid);
				SSCApp.getInstance().setStaffnameConfigAndApp(staffname);
				SSCApp.getInstance().setDeptidConfigAndApp(deptid);
				SSCApp.getInstance().setSelfIdConfigAndApp(staffid);
				SSCApp.getInstance().setMsgdelayedConfigAndApp(msgdelayed);
				SSCApp.getInstance().setHeadcolorConfigAndApp(headcolor);

				TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
				// The net effect of these calls is that GMT+08:00 becomes the default zone for all
				// later date handling in the process.
				TimeZone.setDefault(TimeZone.getDefault());
				TimeZone.setDefault(timeZone);
				Calendar c = Calendar.getInstance();
				// getTimeInMillis is epoch milliseconds whatever the zone, so cltrecv is the true
				// receive time; with cltsend 1000, srvrecv 1600, srvsend 1700 and cltrecv 1300,
				// deltaTime is (600 + 400) / 2 = 500, meaning the server runs 500 ms ahead.
				long cltrecv = c.getTimeInMillis();
				// offset between server and client clocks, averaged over both legs of the round trip
				SSCApp.getInstance().deltaTime = (srvrecv - cltsend + srvsend - cltrecv) / 2;

				// The config value is handed over as received; a missing value arrives as 0.
				FunctionConfigUtil.funcConfig(config);

				// All SSCApp state above is updated even when no Handler is attached.
				if (mHandler != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("version", ver);
					msg.setData(bundle);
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

	public void exe() {
		JSONObject submit = new JSONObject();
		try {
			TimeZone timeZone = TimeZone.getTimeZone("GMT+08:00");
			TimeZone.setDefault(TimeZone.getDefault());
			TimeZone.setDefault(timeZone);
			Calendar c = Calendar.getInstance();
			// onPostExecute takes cltsend from the reply, not from this local, so the offset
			// depends on the value returned by the server.
			long cltsend = c.getTimeInMillis();
			submit.put("cltsend", cltsend);
			submit.put("version",
					SysInfoUtil.getVersionCode(SSCApp.getInstance()));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl()
				.req(ReqUrl.Path.Login));
		post.setEntity(entity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}
}
