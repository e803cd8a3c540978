/*
 * Queries the red-dot counts. exe posts an empty JSON object to the RedCount path and runs it on
 * the shared thread pool. onPostExecute copies the waitingsend, send, update and audit integers
 * from an accepted reply into a bundle and sends it to the handler with what 0. A reply rejected
 * by Helper.check produces no message at all, so the handler hears only of successes.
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
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 红点提示
 * 
 */
public class QueryDotTask extends BaseAsyncTask {

    public QueryDotTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        if (Helper.check(result)) {
            // optInt yields 0 for any missing or unparseable key, so a reply lacking audit shows
            // audit as 0.
            int waitsend = result.optInt("waitingsend");
            int hassend = result.optInt("send");
            int update = result.optInt("update");
            int audit = result.optInt("audit");

            if (mHandler != null) {
                Bundle bundle = new Bundle();
                // The bundle keys repeat the reply's keys, including send for the value held in
                // hassend.
                bundle.putInt("waitingsend", waitsend);
                bundle.putInt("send", hassend);
                bundle.putInt("update", update);
                bundle.putInt("audit", audit);
                Message msg = new Message();
                msg.what = 0;
                msg.setData(bundle);

                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 查询红点提示信息
     */
    public void exe() {
        // Nothing is put into submit, so the body is the text {}.
        JSONObject submit = new JSONObject();
        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl()
                .req(ReqUrl.Path.RedCount));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

}
