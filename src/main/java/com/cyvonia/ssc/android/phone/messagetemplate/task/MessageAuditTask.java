/*
 * Sends an audit decision for one message, posting its id, an optional opinion and an action code,
 * and reports the server's answer to the Handler. After auditMessage starts the request,
 * onPostExecute sends what 0 on success or the createLogicErrorMsg message on failure. Both
 * branches use the Handler directly, so the constructor must get a non-null one.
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

public class MessageAuditTask extends BaseAsyncTask {

    public MessageAuditTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            this.mHandler.sendEmptyMessage(0);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    /**
     * The opinion key is left out when opinion is null. For example, id "42", a null opinion and
     * action 1 give {"id":"42","action":1}. Exceptions while building or starting the request are
     * only printed.
     */
    public void auditMessage(String id, String opinion, int action) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            if (opinion != null) {
                obj.put("opinion", opinion);
            }
            obj.put("action", action);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageAudit));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
