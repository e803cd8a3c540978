/*
 * Submits a message. commitMessage posts an id, template id, recipients, approvers, action,
 * content and the issave flag to the MessageSend path and runs the task. onPostExecute answers the
 * handler in one of three ways. An accepted reply gives what 0. Retcode 300 gives what 300 with
 * the error reason and an optional sensitive-word list in the bundle. Any other failure gives the
 * base class's logic-error message.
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
 * Describe:发送短信
 */
public class MessageSendTask extends BaseAsyncTask {
    /**
     * Holds words gathered from an accepted reply. This list object itself becomes msg.obj, so the
     * receiver shares it with the task.
     */
    private ArrayList<String> words = new ArrayList<String>();

    public MessageSendTask(Context context, Handler handler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
        super(context, handler, asyncTaskList);
        this.mHandler = handler;
        this.mContext = context;
    }

    /**
     * On success without a "sensitivewords" key, or with an empty one, the handler gets what 0
     * with a null msg.obj. With a non-empty array it gets what 0 with the word list as msg.obj.
     * Receivers tell the two apart by whether msg.obj is null.
     */
    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            if (result.has("sensitivewords")) {
                JSONArray wordsArr = result.optJSONArray("sensitivewords");
                // An array that is present but empty falls to the null-obj branch, the same as a
                // missing key.
                if (wordsArr != null && wordsArr.length() > 0) {
                    int count = wordsArr.length();
                    for (int i = 0; i < count; i++) {
                        words.add(wordsArr.optString(i));
                    }
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = words;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }
            } else {
                Message msg = new Message();
                msg.what = 0;
                mHandler.sendMessage(msg);
            }

        } else {
            // Here, unlike on the success path, the words travel in the bundle under
            // "sensitivewords" and msg.obj holds the error reason. A receiver must therefore read
            // them according to what.
            if (result.optInt("retcode") == 300) {
                ArrayList<String> sensitiveWords = new ArrayList<String>();
                Message msg = new Message();
                msg.what = 300;
                msg.obj = Helper.getErrReason(result);
                Bundle bundle = new Bundle();
                // The bundle stays empty when the failed reply has no "sensitivewords", so
                // getSerializable can return null.
                if (result.has("sensitivewords")) {
                    JSONArray wordArr = result.optJSONArray("sensitivewords");
                    int count = wordArr.length();
                    for (int i = 0; i < count; i++) {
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
     * @param id         短信id，非空时上传
     * @param formatId   短信格式id
     * @param isSave     是否保存
     * @param recipients 接受人
     * @param audits     审批人
     * @param action     流程行为，等于2时不上传
     * @param content    短信内容
     */
    public void commitMessage(String id, String formatId, RecipientsBean recipients, RecipientsBean audits,
                              int action, String content, boolean isSave) {
        try {
            JSONObject object = new JSONObject();
            // Id and template id are each left out when null. The template id goes out under the
            // key "templateid", not under a name matching the parameter.
            if (id != null) {
                object.put("id", id);
            }
            if (formatId != null) {
                object.put("templateid", formatId);
            }
            // Recipients and audits always appear, as {} when their bean is null. Inside each,
            // only the lists whose conversion returned non-null are included.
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

            // Action 2 is never sent, so the server sees no "action" key for it. For example,
            // action 1 adds "action":1 while action 2 adds nothing.
            if (action != 2) {
                object.put("action", action);
            }
            if (content != null) {
                object.put("content", content);
            }
            // issave is always sent, including when it is false, whereas content is added only
            // when non-null.
            object.put("issave", isSave);
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageSend));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            // A body that fails to build is only printed, so execute is skipped and the handler
            // gets no reply.
            e.printStackTrace();
        }
    }
}
