/*
 * Deletes one message on the server by posting its id as JSON through BaseAsyncTask, then reports
 * back on the Handler given to the constructor. A caller builds the task and calls exe once, and
 * the response comes back in onPostExecute. There it sends an empty message with what 0 when
 * Helper.check accepts the result, or the message built by createLogicErrorMsg otherwise. Nothing
 * is sent if the task was cancelled or no Handler was given.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.task;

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
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class DelMsgTask extends BaseAsyncTask {

    public DelMsgTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (!this.isCancelled()) {
            if (Helper.check(result)) {
                if (this.mHandler != null) {
                    this.mHandler.sendEmptyMessage(0);
                }
            } else {
                if (this.mHandler != null) {
                    mHandler.sendMessage(createLogicErrorMsg(result));
                }
            }
        }
    }

    /**
     * Builds the body {"id": msgid} as UTF-8 text. Any exception while building or starting the
     * request is only printed, so the Handler then hears nothing.
     */
    public void exe(String msgid) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", msgid);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageDelete));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
