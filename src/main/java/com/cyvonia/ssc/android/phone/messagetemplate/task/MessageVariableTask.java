/*
 * Requests the list of message template variables from the server and, on success, stores them in
 * the app-wide SSCApp instance. Empty lists and rejected responses go to the caller's Handler
 * instead. A caller constructs the task and calls getVariable, which posts an empty JSON body and
 * starts the task; onPostExecute then handles the response.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息模板变量声明异步任务
 * 
 * */
public class MessageVariableTask extends BaseAsyncTask
{
    /**
     * Filled in response order by onPostExecute and then passed to SSCApp.setMessageVariables.
     */
    private ArrayList<String> variableList = new ArrayList<String>();

    public MessageVariableTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> list)
    {
        super(context, handler, list);
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            JSONArray variableListArr = result
                    .optJSONArray("variablelist");
            // A missing or empty variablelist leaves SSCApp untouched and sends message code 2, so
            // the receiver can tell "no variables" apart from a logic error.
            if (variableListArr!=null && variableListArr.length() > 0)
            {
                int count = variableListArr.length();
                for(int i = 0; i < count; i++)
                {
                    String variable = variableListArr.optString(i);
                    variableList.add(variable);
                }
                // The success path sends nothing to the Handler; the caller sees the result only
                // through SSCApp.
                SSCApp.getInstance().setMessageVariables(variableList);
            }
            else
            {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(2);
                }
            }
        }
        else
        {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    public void getVariable()
    {
        try
        {
            JSONObject object = new JSONObject();
            // The request body is the literal {} encoded as UTF-8, so no parameters are sent.
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageVariable));
            post.setEntity(entity);
            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
        }
        catch (Exception e)
        {
            // If building the request fails, the task is never started, so neither SSCApp nor the
            // Handler receives anything.
            e.printStackTrace();
        }
    }
}
