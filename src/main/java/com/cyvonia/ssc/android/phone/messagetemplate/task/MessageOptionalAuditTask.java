/*
 * Fetches the list of optional approver ids for the message flow. getAudits posts an empty JSON
 * object to the MessageOptionalAudits path and runs the task, and onPostExecute reads the reply's
 * "audits" array into the audits field. That list then goes to the handler as msg.obj with what 0.
 * A reply that passes Helper.check but has no "audits" key still yields what 0, with the list as
 * it stands. A reply that Helper.check rejects goes out as the base class's logic-error message.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describe:短信可选流程的审批人
 */

public class MessageOptionalAuditTask extends BaseAsyncTask {
    /**
     * Holds the collected approver ids. The handler receives this same list object as msg.obj, so
     * the receiver and this task share one list.
     */
    private ArrayList<String> audits = new ArrayList<String>();

    public MessageOptionalAuditTask(Context context, Handler handler,
                                    HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
        super(context, handler, asyncTaskList);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task posts nothing to the handler, even though the request has already
        // finished.
        if (this.isCancelled()) {
            return;
        }
        if (Helper.check(result)) {
            if (result.has("audits")) {
                try {
                    JSONArray auditsArr = result.optJSONArray("audits");
                    int count = auditsArr.length();
                    for (int i = 0; i < count; i++) {
                        // getString throws JSONException for an entry it cannot return as a
                        // string. The catch below then ends the loop, and the ids read before that
                        // entry are still sent.
                        String auditId = auditsArr.getString(i);
                        audits.add(auditId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Message msg = new Message();
                msg.what = 0;
                msg.obj = audits;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }

            } else {
                Message msg = new Message();
                msg.what = 0;
                msg.obj = audits;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void getAudits() {
        try {
            JSONObject object = new JSONObject();
            // The request carries no parameters; its body is the empty object "{}" encoded as
            // UTF-8.
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageOptionalAudits));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
