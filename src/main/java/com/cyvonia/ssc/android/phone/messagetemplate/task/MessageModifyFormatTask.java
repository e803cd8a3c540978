/*
 * Creates or edits a message format on the server and reports the outcome to the Handler, with
 * separate handling for rejected content. createFormat and modifyFormat post to the same path and
 * differ in the id key. In onPostExecute the result becomes what 0 on success, what 300 with the
 * error reason as obj and any flagged words in a Bundle, or the createLogicErrorMsg message for
 * other errors. The Handler is used without a null check in every branch.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageModifyFormatTask extends BaseAsyncTask {

    public MessageModifyFormatTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            mHandler.sendEmptyMessage(0);
        } else {
            // error code 300: content contains sensitive words
            if (Helper.getErrCode(result) == 300) {
                // The Bundle is always attached to the 300 message. Its "sensitivewords" entry
                // only appears when the server sent that key, so the receiver can get null when
                // reading it.
                ArrayList<String> sensitiveWords = new ArrayList<String>();
                Message msg = new Message();
                msg.what = 300;
                msg.obj = Helper.getErrReason(result);
                Bundle bundle = new Bundle();
                if (result.has("sensitivewords")) {
                    JSONArray wordArr = result.optJSONArray("sensitivewords");
                    int size = wordArr.length();
                    // Words are copied in server order with optString.
                    for (int i = 0; i < size; i++) {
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
     * A create request carries no id key, only the content and the share flag, for example
     * {"content":"Hi","isshare":false}. Exceptions while building or starting the request are only
     * printed.
     */
    public void createFormat(String content, boolean isShare) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("content", content);
            obj.put("isshare", isShare);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageModifyForamt));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Content is left out when null, so modifyFormat("7", null, true) sends
     * {"id":"7","isshare":true}. Exceptions while building or starting the request are only
     * printed.
     */
    public void modifyFormat(String formatID, String content, boolean isShare) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", formatID);
            if (content != null) {
                obj.put("content", content);
            }
            obj.put("isshare", isShare);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageModifyForamt));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
