/*
 * Asks the server to confirm sending one message by id and, on success, hands a caller-supplied
 * MessageBean back through the Handler. Only the id goes into the request body. The bean set
 * through setSendMessage is never sent; it only travels back as msg.obj with what 0. On failure
 * the Handler gets the createLogicErrorMsg message instead, and both branches assume a non-null
 * Handler.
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
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class MessageConfirmSendTask extends BaseAsyncTask {

    /**
     * Read only when the result arrives, so it must be set before then. If it is never set, the
     * success message carries a null obj.
     */
    private MessageBean sendMessage;

    public MessageConfirmSendTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        this.mContext = context;
        this.mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            Message msg = new Message();
            msg.what = 0;
            msg.obj = sendMessage;
            this.mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    /**
     * Exceptions while building or starting the request are only printed, so no Handler message
     * follows.
     */
    public void confirmSend(String id) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageConfirmSend));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSendMessage(MessageBean sendMessage) {
        this.sendMessage = sendMessage;
    }

}
