/*
 * Fetches one page of failure records for a message and delivers them to the Handler as a list of
 * strings. getStaffList posts the id with limit and offset unchanged. onPostExecute unpacks the
 * reply into a Bundle under "hasmore" and "recordlist" and sends it with what 0, while failures go
 * out as the createLogicErrorMsg message. The Handler is used without a null check, so it must be
 * supplied.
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
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class MessageFailrecordTask extends BaseAsyncTask {

    public MessageFailrecordTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            // optBoolean yields false when the key is missing, so the receiver sees no further
            // pages.
            boolean hasmore = result.optBoolean("hasmore");
            // The list is created before the array is checked, so a missing or empty failrecords
            // array still delivers an empty, non-null list.
            ArrayList<String> recordList = new ArrayList<String>();
            JSONArray arr = result.optJSONArray("failrecords");
            if (arr != null && arr.length() > 0) {
                int size = arr.length();
                for (int i = 0; i < size; i++) {
                    // Each element is taken with optString, so the list keeps the server's order,
                    // index for index.
                    recordList.add(arr.optString(i));
                }
            }
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasmore", hasmore);
            bundle.putSerializable("recordlist", recordList);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    private ArrayList<String> buildTest() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 20; i++) {
            list.add(MD5.encode(UUID.randomUUID().toString()));
        }
        return list;
    }

    /**
     * Exceptions while building or starting the request are only printed, and no Handler message
     * is sent. For example, id "9", limit 20 and offset 40 produce
     * {"id":"9","limit":20,"offset":40}.
     */
    public void getStaffList(String id, int limit, int offset) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", id);
            obj.put("limit", limit);
            obj.put("offset", offset);
            StringEntity entity = new StringEntity(obj.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageFailRecord));
            post.setEntity(entity);
            execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
