/*
 * Fetches the available filter definitions from the server and stores them in the shared
 * app.filters list that FilterStaffTask later reads. query() posts an empty JSON object.
 * onPostExecute turns each returned filter and its conditions into FilterBean and Condition
 * objects. It then notifies the Handler with 1 on success, 9702 on cancellation, or 101 with the
 * server's error text.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.Condition;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.FilterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class QueryFilterTask extends BaseAsyncTask {

    private Handler mhandler;

    private SSCApp app;

    public QueryFilterTask(Context context, Handler handler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asynRunnings) {
        super(context, handler, asynRunnings);
        mhandler = handler;
        app = SSCApp.getInstance();
    }

    public void query() {
        try {
            HttpPost post = new HttpPost(app.getReqUrl().req(
                    ReqUrl.Path.Filter));
            JSONObject object = new JSONObject();
            // The body is "{}". Exceptions here are only printed, so the handler receives no
            // message if the request cannot be built.
            StringEntity entity = new StringEntity(object.toString(),"utf-8");
            post.setEntity(entity);
            this.execute(new HttpJson[]{new HttpJson(post)});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(9702);
            }
        } else if (Helper.check(result)) {
            JSONArray array = result.optJSONArray("filters");
            // maxcount is read once from the top level and copied into every FilterBean; it is 0
            // when absent.
            int maxcount = result.optInt("maxcount");
            // Beans are appended, not substituted, so a second successful query leaves two copies
            // of each filter in app.filters.
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    FilterBean bean = new FilterBean();
                    bean.id = obj.optString("id");
                    bean.type = obj.optInt("type");
                    bean.title = obj.optString("title");
                    bean.scope = obj.optBoolean("scope");
                    bean.maxCount = maxcount;
                    JSONArray cArray = obj.optJSONArray("conditions");
                    if (cArray != null && cArray.length() > 0) {
                        ArrayList<Condition> list = new ArrayList<>();
                        for (int j = 0; j < cArray.length(); j++) {
                            JSONObject cobj = cArray.optJSONObject(j);
                            // Only id and content come from the server. checked and temporaryCheck
                            // start false, so no condition is selected until the user sets it.
                            Condition cd = new Condition();
                            cd.id = cobj.optString("id");
                            cd.content = cobj.optString("content");
                            list.add(cd);
                        }
                        bean.conditions = list;
                    }
                    app.filters.add(bean);
                }
            }

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                // Message 1 carries no object; receivers read the result from app.filters.
                mHandler.sendMessage(msg);
            }
        } else {
            String message = result.optString("explanation", "");
            if (message.equals("")) {
                message = result.optString("message", "");
            }

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        }
    }


}
