/*
 * Sends a bind request to the home server and reports the outcome to a Handler. The request
 * carries either the phone number, verification code and device details, or a token alone. Both
 * exe overloads record the device id, build a JSON body and post it on the thread pool, and
 * onPostExecute then receives the parsed reply. A reply that passes Helper.check makes the
 * recorded id the request identity, stores any token, parses the tenant list and sends message
 * what=0 with the list in a Bundle. Any other reply sends what=2 carrying retcode and explanation,
 * but a token in it is still stored.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindTask extends BaseAsyncTask {
	/**
	 * Device id from the latest exe call; onPostExecute makes it the request identity only after a
	 * reply passes Helper.check.
	 */
	private String devicedId;

	public BindTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			Message msg = new Message();
			if (result != null && Helper.check(result)) {
				SSCApp.getInstance().getReqUrl().setIdentity(devicedId);
				if (mHandler != null) {
					msg.what = 0;

					JSONArray tenantarray = result.optJSONArray("tenantlist");
					ArrayList<Tenant> tenantList = new ArrayList<Tenant>();
					if (tenantarray != null) {
						int length = tenantarray.length();
						for (int i = 0; i < length; i++) {
							JSONObject tenantObject = tenantarray.optJSONObject(i);
							if (tenantObject != null) {
								String tenantid = tenantObject.optString("tenantid");
								String name = tenantObject.optString("name");
								// A tenant without a host falls back to the text after the last
								// slash of ReqUrl.homeUrl, so a url ending in "/home" gives
								// "home"; with no slash, lastIndexOf returns -1, +1 gives 0, and
								// the whole url is used.
								String host = tenantObject.optString("host", ReqUrl.homeUrl.substring(ReqUrl.homeUrl
										.lastIndexOf("/") + 1));
								String inst = tenantObject.optString("inst");
								Tenant tenant = new Tenant(tenantid, name, host, inst);
								tenantList.add(tenant);
							}
						}
					}
					// The token is stored only when the reply has the key, so an earlier token
					// survives a reply without one.
					if (result.has("token")) {
						String token = result.optString("token");
						SSCApp.getInstance().setRegisterToken(token);
					}

					Bundle bundle = new Bundle();
					// The receiver reads the list under "tenantlist"; it is empty, not null, when
					// the reply has no array or no object entries.
					bundle.putSerializable("tenantlist", tenantList);
					msg.setData(bundle);

					mHandler.sendMessage(msg);
				}

			} else {
				// A failed reply can still carry a token, and it replaces the stored one here as
				// well.
				if (result != null && result.has("token")) {
					String token = result.optString("token");
					SSCApp.getInstance().setRegisterToken(token);
				}
				if (mHandler != null) {
					msg.what = 2;
					// Without a reply, arg1 is 0 and obj is null, so the receiver cannot tell a
					// missing reply from a retcode of 0.
					msg.arg1 = result != null ? result.optInt("retcode") : 0;
					msg.obj = result != null ? result.opt("explanation") : null;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	public void exe(String phone, String verifyCode, String deviceId) {

		devicedId = deviceId;
		// The identity is set before reqHomeWithIdentity builds the URL below, so this request
		// already carries the new device id.
		SSCApp.getInstance().getReqUrl().setIdentity(devicedId);

		JSONObject submit = new JSONObject();
		try {
			submit.put("cellphone", phone);
			submit.put("verifycode", verifyCode);
			submit.put("deviceid", deviceId);
			submit.put("phoneos", 1);

			JSONObject deviceInfo = new JSONObject();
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
		HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().reqHomeWithIdentity(ReqUrl.Path.Bind));
		post.setEntity(entity);

		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));

	}

	/**
	 * Unlike the other overload, this one leaves the current identity in place for the request
	 * URL; the new id is applied only after a reply passes Helper.check.
	 */
	public void exe(String token, String newDevidecId) {
		devicedId = newDevidecId;
		JSONObject submit = new JSONObject();
		{
			try {
				submit.put("token", token);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().reqHomeWithIdentity(ReqUrl.Path.Bind));
		post.setEntity(entity);

		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));

	}

	/**
	 * Builds four sample tenants with random MD5 ids and fixed host and inst values, numbered 0 to
	 * 3 in their names.
	 */
	private ArrayList<Tenant> testTenant() {
		ArrayList<Tenant> tenantList = new ArrayList<Tenant>();
		for (int i = 0; i < 4; i++) {
			String tenantid = MD5.encode(UUID.randomUUID().toString());
			String name = "示例租户" + i;
			String host = "10.31.0.245";
			String inst = "inst1";
			Tenant tenant = new Tenant(tenantid, name, host, inst);
			tenantList.add(tenant);
		}
		return tenantList;
	}

}
