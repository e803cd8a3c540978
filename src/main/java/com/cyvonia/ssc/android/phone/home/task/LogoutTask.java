/*
 * Asks the server to end the session by posting an empty JSON object to the Logout path built by
 * req(), running the request on the shared thread pool through the base task. When the reply
 * arrives, onPostExecute tells the handler the outcome: an empty message with what 0 when
 * Helper.check accepts the reply, otherwise the message built by createLogicErrorMsg.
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

public class LogoutTask extends BaseAsyncTask {

    public LogoutTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
    }

    /**
     * The base onPostExecute runs first. The method then returns early once the task is cancelled,
     * so no message reaches the handler after cancellation.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        Message msg = new Message();
        if (Helper.check(result)) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(0);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * 向服务器请求注销
     */
    public void exe() {
        JSONObject submit = new JSONObject();
        StringEntity entity = null;
        try {
            // Nothing is put into submit, so the body is always the text {}.
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl()
                .req(ReqUrl.Path.Logout));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

}
