/*
 * Checks a message before it is sent. checkOutMessage posts the recipients, the approvers and the
 * content to the MessageCheckOut path and runs the task. onPostExecute sends an empty what 0 when
 * Helper.check accepts the reply. Retcode 300 sends what 300 with the error reason as msg.obj and
 * any "sensitivewords" list in the bundle, and any other failure becomes the base class's
 * logic-error message.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.task;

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
import com.cyvonia.ssc.android.phone.messagetemplate.bean.RecipientsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe:发送前校验短信
 */
public class MessageSendCheckOutTask extends BaseAsyncTask {
    private ArrayList<String> words = new ArrayList<String>();

    public MessageSendCheckOutTask(Context context, Handler handler,
                                   HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
        super(context, handler, asyncTaskList);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            //check out success
            mHandler.sendEmptyMessage(0);
        } else {
            // Unlike the preview reply, this 300 bundle holds only the word list and no preview
            // text. The bundle is empty when the reply lacks "sensitivewords", so receivers must
            // allow a null list.
            if (result.optInt("retcode") == 300) {
                ArrayList<String> sensitiveWords = new ArrayList<String>();
                Message msg = new Message();
                msg.what = 300;
                msg.obj = Helper.getErrReason(result);
                Bundle bundle = new Bundle();
                if (result.has("sensitivewords")) {
                    JSONArray wordArr = result.optJSONArray("sensitivewords");
                    int count = wordArr.length();
                    for (int i = 0; i < count; i++) {
                        // optString returns a string for each slot, so the list length matches the
                        // array length.
                        sensitiveWords.add(wordArr.optString(i));
                    }
                    bundle.putSerializable("sensitivewords", sensitiveWords);
                }
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            } else {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * Recipients and audits are each encoded as an object with optional "deptlist", "stafflist"
     * and "grouplist" keys. A null bean sends {} for its part, but the "recipients" and "audits"
     * keys are always present. For example, a null audits bean with content "hi" gives
     * {"recipients":{...},"audits":{},"content":"hi"}.
     */
    public void checkOutMessage(RecipientsBean recipients, RecipientsBean audits, String content) {
        try {
            JSONObject object = new JSONObject();
            JSONObject recipientsJson = new JSONObject();
            if (recipients != null) {
                JSONArray deptArray = recipients.deptList2Array();
                if (deptArray != null) {
                    recipientsJson.put("deptlist", deptArray);
                }
                JSONArray staffArray = recipients.staffList2Array();
                if (staffArray != null) {
                    recipientsJson.put("stafflist", staffArray);
                }
                JSONArray groupArray = recipients.groupList2Array();
                if (groupArray != null) {
                    recipientsJson.put("grouplist", groupArray);
                }
            }
            object.put("recipients", recipientsJson);

            // Approvers use the same three-list encoding as recipients, built from their own bean.
            // A list whose conversion returns null is simply omitted.
            JSONObject auditJson = new JSONObject();
            if (audits != null) {
                JSONArray deptArray = audits.deptList2Array();
                if (deptArray != null) {
                    auditJson.put("deptlist", deptArray);
                }
                JSONArray staffArray = audits.staffList2Array();
                if (staffArray != null) {
                    auditJson.put("stafflist", staffArray);
                }
                JSONArray groupArray = audits.groupList2Array();
                if (groupArray != null) {
                    auditJson.put("grouplist", groupArray);
                }
            }
            object.put("audits", auditJson);

            // Unlike the two container keys, "content" is left out entirely when null rather than
            // sent as an empty value.
            if (content != null) {
                object.put("content", content);
            }
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageCheckOut));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            // If building the body fails, the exception is only printed and no request or handler
            // message follows.
            e.printStackTrace();
        }
    }

}
