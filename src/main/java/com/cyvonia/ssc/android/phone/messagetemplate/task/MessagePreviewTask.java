/*
 * Asks the server to render a preview of message text, optionally for a given recipient set. Both
 * previewContent overloads build a JSON body with "content" and a "recipients" object, post it to
 * the MessagePreview path and run the task, and onPostExecute then reports to the handler. An
 * accepted reply sends what 0 with the preview text in the bundle under "previewcontent". Retcode
 * 300 sends what 300 with the error reason as msg.obj, plus the preview text and, when present,
 * the "sensitivewords" list in the bundle. Any other failure becomes the base class's logic-error
 * message.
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
 * Describe:短信预览
 */

public class MessagePreviewTask extends BaseAsyncTask {

    public MessagePreviewTask(Context context, Handler handler,
                              HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
        super(context, handler, asyncTaskList);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            // optString gives an empty string when the key is absent, so the bundle always holds a
            // non-null preview string.
            String previewContent = result.optString("previewcontent");
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("previewcontent", previewContent);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            // Retcode 300 is split from other failures because its reply still carries a preview
            // and may carry a "sensitivewords" array. The handler gets these under what 300
            // instead of the generic error message.
            if (result.optInt("retcode") == 300) {
                ArrayList<String> sensitiveWords = new ArrayList<String>();
                String previewContent = result.optString("previewcontent");
                Message msg = new Message();
                msg.what = 300;
                msg.obj = Helper.getErrReason(result);
                Bundle bundle = new Bundle();
                bundle.putString("previewcontent", previewContent);
                if (result.has("sensitivewords")) {
                    JSONArray wordArr = result.optJSONArray("sensitivewords");
                    int count = wordArr.length();
                    for (int i = 0; i < count; i++) {
                        // optString returns a string for every slot rather than throwing, so the
                        // list has one item per array entry.
                        sensitiveWords.add(wordArr.optString(i));
                    }
                    // This key is put only when the reply has "sensitivewords", so receivers must
                    // allow getSerializable to return null for it.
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
     * Previews the content against an empty recipients object. For content "hi" the body is
     * {"content":"hi","recipients":{}}.
     */
    public void previewContent(String content) {
        try {
            JSONObject object = new JSONObject();
            object.put("content", content);
            JSONObject recipientsJson = new JSONObject();
            object.put("recipients", recipientsJson);
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessagePreview));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            // A failure while building the body, such as a JSONException from put or an encoding
            // error, is only printed. In that case execute is never reached and the handler hears
            // nothing.
            e.printStackTrace();
        }
    }

    /**
     * Builds the same request as the one-argument overload but fills "recipients" from the bean.
     * Each of "deptlist", "stafflist" and "grouplist" is added only when its conversion returns
     * non-null, so a null bean sends the same body as the other overload.
     */
    public void previewContent(String content, RecipientsBean recipients) {
        try {
            JSONObject object = new JSONObject();
            object.put("content", content);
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
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessagePreview));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
