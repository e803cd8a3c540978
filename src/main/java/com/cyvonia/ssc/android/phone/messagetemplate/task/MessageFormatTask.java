/*
 * Loads a page of message templates from the server and passes them to the Handler as
 * MessageTemplateBean objects. getFormat posts limit, offset and type. onPostExecute turns each
 * entry of the "formatlist" array into a bean with id, content and, when present, the share flag.
 * It appends each bean to the task's own list and sends that list as msg.obj with what 0, with
 * msg.arg1 carrying the hasmore flag as 1 or 0. Failures go out as the createLogicErrorMsg
 * message.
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
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageTemplateBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFormatTask extends BaseAsyncTask {

    /**
     * Created once per task and appended to on every successful result without clearing. The
     * Handler receives this same list object, not a copy, so anything the receiver does to it is
     * seen here too.
     */
    private ArrayList<MessageTemplateBean> list = new ArrayList<MessageTemplateBean>();

    public MessageFormatTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            JSONArray formatListArr = result.optJSONArray("formatlist");
            boolean hasmore = result.optBoolean("hasmore");
            if (formatListArr != null && formatListArr.length() > 0) {
                int size = formatListArr.length();
                for (int i = 0; i < size; i++) {
                    JSONObject formatJson = formatListArr.optJSONObject(i);
                    MessageTemplateBean mtbean = new MessageTemplateBean();

                    // optString gives an empty string, not null, for a missing id or content.
                    mtbean.setId(formatJson.optString("id"));
                    mtbean.setContent(formatJson.optString("content"));
                    // The share flag is only set when the key exists, so beans from entries
                    // without it keep whatever default MessageTemplateBean gives.
                    if (formatJson.has("isshare")) {
                        mtbean.setShare(formatJson.optBoolean("isshare"));
                    }
                    list.add(mtbean);
                }
            }

            Message msg = new Message();
            msg.what = 0;
            msg.obj = list;
            // For example, hasmore true gives arg1 1, while a missing key reads as false and gives
            // 0.
            if (hasmore) {
                msg.arg1 = 1;
            } else {
                msg.arg1 = 0;
            }
            if (mHandler != null) {
                this.mHandler.sendMessage(msg);
            }
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    /**
     * The three values are passed through unchanged; for example, limit 10, offset 0 and type 1
     * give {"limit":10,"offset":0,"type":1}. Exceptions while building or starting the request are
     * only printed.
     */
    public void getFormat(int limit, int offset, int type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("limit", limit);
            obj.put("offset", offset);
            obj.put("type", type);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageFormat));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
