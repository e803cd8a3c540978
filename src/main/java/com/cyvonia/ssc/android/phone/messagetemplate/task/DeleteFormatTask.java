/*
 * Deletes one message format on the server by posting its id to the format-delete path, reporting
 * on the Handler given to the constructor. Call deleteFormatById after construction. onPostExecute
 * then sends what 0 when Helper.check passes and the createLogicErrorMsg message otherwise,
 * skipping either when the Handler is null.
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

public class DeleteFormatTask extends BaseAsyncTask {

    public DeleteFormatTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        this.mHandler = handler;
        this.mContext = context;
    }

    /**
     * Unlike the message delete task, there is no isCancelled test here, so any result that
     * reaches this method is reported.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            if (this.mHandler != null) {
                this.mHandler.sendEmptyMessage(0);
            }
        } else if (this.mHandler != null) {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    /**
     * Builds {"id": id} as UTF-8 text. Any exception while building or starting the request is
     * only printed, leaving the Handler without a reply.
     */
    public void deleteFormatById(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.FormatDelete));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
