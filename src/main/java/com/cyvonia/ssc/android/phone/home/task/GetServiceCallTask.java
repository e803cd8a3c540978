/*
 * Fetches a service call value from the home server and passes it to a Handler. exe posts an empty
 * JSON body on the thread pool. A reply that passes Helper.check sends what=0 with the
 * "servicecall" string as msg.obj. Any other reply sends the message built by createLogicErrorMsg.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetServiceCallTask extends BaseAsyncTask {

	public GetServiceCallTask(Context context, Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> tasks) {
		super(context, handler, tasks);
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if (!this.isCancelled()) {
			if (result != null && Helper.check(result)) {
				// optString gives "" when the key is missing, so a successful reply without it
				// still sends an empty string.
				String call = result.optString("servicecall");

				if (mHandler != null) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = call;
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
		// Nothing is added, so the body posted is just "{}".
		JSONObject submit = new JSONObject();

		StringEntity entity = null;
		try {
			entity = new StringEntity(submit.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// reqHome is used here, not req, so this call goes to the home server rather than the
		// tenant path used by login and feedback.
		HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().reqHome(ReqUrl.Path.Service));
		post.setEntity(entity);
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
	}
}
