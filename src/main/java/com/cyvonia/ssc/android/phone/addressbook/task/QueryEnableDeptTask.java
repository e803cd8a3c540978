/*
 * Asks the server for the ids of the departments the user may manage and records them in
 * app.managedeptIdMap. query posts to the QueryEnableDept path with no body and runs the task on
 * its default executor. Success only adds ids and never removes earlier ones. Apart from the
 * cancel notice, no handler message is sent.
 */
package com.cyvonia.ssc.android.phone.addressbook.task;

import android.content.Context;
import android.os.Handler;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryEnableDeptTask extends BaseAsyncTask {

	private Handler mhandler;
	private SSCApp app;

	public QueryEnableDeptTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> reqMap) {
		super(context, handler, reqMap);
		mhandler = handler;
		app = SSCApp.getInstance();
	}

	public void query() {
		try {
			HttpPost post = new HttpPost(app.getReqUrl().req(
					ReqUrl.Path.QueryEnableDept));
			// Request-building failures are only printed, and the task is not started.
			this.execute(new HttpJson(post));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (isCancelled()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(9702);
			}
		} else {
			if (Helper.check(result)) {
				JSONArray array = result.optJSONArray("ids");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						// The id serves as both key and value, so an id that repeats, in one reply
						// or across replies, stays one entry.
						app.managedeptIdMap.put(array.optString(i),
								array.optString(i));
					}

				}
			} else {
				String message = result.optString("explanation", "");
				if (message.equals("")) {
					message = result.optString("message", "");
				}
			}
		}
	}
}
