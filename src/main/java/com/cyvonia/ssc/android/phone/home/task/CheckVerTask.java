/*
 * Asks the server whether a newer app version exists by sending the installed version code, and
 * passes the answer to a Handler. exe posts the JSON body on the thread pool, and onPostExecute
 * handles the reply. A reply that passes Helper.check becomes a Version object, or null when it
 * has no "version" object, placed in the message Bundle under "version". Any other reply is turned
 * into a message by createLogicErrorMsg.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheckVerTask extends BaseAsyncTask {
	public CheckVerTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			if (Helper.check(result)) {
				if (mHandler != null) {
					JSONObject version = result.optJSONObject("version");
					// Stays null when the reply has no version object, and null is then what the
					// receiver finds under "version".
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
								// Blank entries are dropped, so a des array of ["a", "", "b"]
								// yields a list of two lines, "a" and "b".
								if (!StringUtil.isEmpty(desText)) {
									des.add(desText);
								}
							}
						}
						ver = new Version(immediate, versionNo, versionName, updateUrl, des);
					}

					// msg.what keeps its default of 0, which is how a success is told apart from
					// the logic error message.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putSerializable("version", ver);
					msg.setData(bundle);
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
		StringEntity entity = null;
		try {
			// The installed version code lets the server decide whether to return a newer version.
			submit.put("version", SysInfoUtil.getVersionCode(mContext));
			submit.put("mobileos", 0);
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This goes through req, while the bind and service tasks use the reqHome variants.
		HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.CheckVer));
		post.setEntity(entity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}

	/**
	 * Builds a fixed sample Version with five numbered description lines, through the same
	 * blank-text filter as the real parser.
	 */
	private Version testVersion() {
		int immediate = 0;
		int versionNo = 9;
		String versionName = "2.7.3";
		String updateUrl = "http://shouji.360tpcdn.com/140723/9a1f259b8d2c66ab46508f9ad7341c0b/com.qihoo360.launcher.screenlock_36.apk";
		ArrayList<String> des = new ArrayList<String>();
		String desText = null;
		int desCount = 5;
		for (int i = 0; i < desCount; i++) {
			desText = i + ".从上传洒出洒出洒出洒出洒出洒从上传洒出洒出洒出出";
			if (!StringUtil.isEmpty(desText)) {
				des.add(desText);
			}
		}
		return new Version(immediate, versionNo, versionName, updateUrl, des);
	}
}
