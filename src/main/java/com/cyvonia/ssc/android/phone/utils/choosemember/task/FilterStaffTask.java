/*
 * Turns the filter settings held in the shared app.filters list into a staff search request and
 * reports the outcome to a Handler. filter() walks every FilterBean, adds one search entry per
 * filter that has a value set, and posts {"type", "searchs"} as UTF-8 JSON through the base task's
 * execute. If nothing was set, or an input cannot be converted, it sends message 101 instead and
 * makes no request. onPostExecute then sends 1 with the returned staff ids, 9702 when cancelled,
 * or 101 with the server's error text. app.filters must already be filled, as QueryFilterTask
 * does, or no request is sent.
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
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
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

public class FilterStaffTask extends BaseAsyncTask {

    private Handler mhandler;

    private SSCApp app;

    public FilterStaffTask(Context context, Handler handler,
                           HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asynRunnings) {
        super(context, handler, asynRunnings);
        mhandler = handler;
        app = SSCApp.getInstance();
    }

    public void filter(int type) {
        try {
            HttpPost post = new HttpPost(app.getReqUrl().req(
                    ReqUrl.Path.FilterStaff));
            JSONObject object = new JSONObject();
            // type is passed through unchanged; only the searchs array depends on app.filters.
            object.put("type", type);

            JSONArray array = new JSONArray();
            for (int i = 0; i < app.filters.size(); i++) {
                FilterBean filter = app.filters.get(i);
                // The filter type picks which FilterBean fields are read; types other than 0 to 4
                // contribute nothing.
                switch (filter.type) {
                    case 0:
                        // Type 0 sends the ids of the checked conditions, and a filter with none
                        // checked is left out. For example, conditions a, b, c with only b checked
                        // give {"id": filter.id, "conditions": ["b"]}.
                        JSONArray cdArray = new JSONArray();
                        if (filter.conditions != null && filter.conditions.size() > 0) {
                            for (int j = 0; j < filter.conditions.size(); j++) {
                                Condition cd = filter.conditions.get(j);
                                if (cd.checked) {
                                    cdArray.put(cd.id);
                                }
                            }
                        }
                        if (cdArray != null && cdArray.length() > 0) {
                            JSONObject searchObj = new JSONObject();
                            searchObj.put("id", filter.id);
                            searchObj.put("conditions", cdArray);
                            array.put(searchObj);
                        }
                        break;
                    case 1:
                        // Type 1 treats values of zero or less as unset, which covers the -1
                        // default. So time0 = 1000 with time1 = -1 sends only startinput 1000.
                        if (filter.time0 > 0 || filter.time1 > 0) {
                            JSONObject searchObj = new JSONObject();
                            searchObj.put("id", filter.id);
                            if (filter.time0 > 0) searchObj.put("startinput", filter.time0);
                            if (filter.time1 > 0) searchObj.put("endinput", filter.time1);
                            array.put(searchObj);
                        }
                        break;
                    case 2:
                        // Type 2 sends either or both bounds as text, while types 3 and 4 below
                        // send the same keys as long and double numbers.
                        if (!StringUtil.isEmpty(filter.content0) || !StringUtil.isEmpty(filter.content1)) {
                            JSONObject searchObj = new JSONObject();
                            searchObj.put("id", filter.id);
                            if (!StringUtil.isEmpty(filter.content0)) {
                                searchObj.put("startinput", filter.content0);
                            }
                            if (!StringUtil.isEmpty(filter.content1)) {
                                searchObj.put("endinput", filter.content1);
                            }
                            array.put(searchObj);
                        }
                        break;
                    case 3:
                        if (!StringUtil.isEmpty(filter.content0) || !StringUtil.isEmpty(filter.content1)) {
                            JSONObject searchObj = new JSONObject();
                            searchObj.put("id", filter.id);
                            if (!StringUtil.isEmpty(filter.content0)) {
                                // Input such as "12a" or "1.5" throws NumberFormatException, which
                                // the outer catch reports as 101 without making a request.
                                long count = Long.parseLong(filter.content0);
                                searchObj.put("startinput", count);
                            }
                            if (!StringUtil.isEmpty(filter.content1)) {
                                long count = Long.parseLong(filter.content1);
                                searchObj.put("endinput", count);
                            }
                            array.put(searchObj);
                        }
                        break;
                    case 4:
                        if (!StringUtil.isEmpty(filter.content0) || !StringUtil.isEmpty(filter.content1)) {
                            JSONObject searchObj = new JSONObject();
                            searchObj.put("id", filter.id);
                            if (!StringUtil.isEmpty(filter.content0)) {
                                // For type 4, "NaN" or "Infinity" parse, but JSONObject rejects
                                // non-finite doubles with a JSONException, which also reaches the
                                // outer catch.
                                double count = Double.parseDouble(filter.content0);
                                searchObj.put("startinput", count);
                            }
                            if (!StringUtil.isEmpty(filter.content1)) {
                                double count = Double.parseDouble(filter.content1);
                                searchObj.put("endinput", count);
                            }
                            array.put(searchObj);
                        }
                        break;
                }
            }

            // An empty array means no filter had a value, so no request is made and the handler is
            // told through 101.
            if (array.length() > 0) {
                object.put("searchs", array);
                StringEntity entity = new StringEntity(object.toString(),"utf-8");
                post.setEntity(entity);
                // The request runs on the base task, and its result comes back in onPostExecute.
                this.execute(new HttpJson[]{new HttpJson(post)});
            } else {
                if (mHandler != null) {
                    String message = "未选择筛选条件";
                    Message msg = new Message();
                    msg.what = 101;
                    msg.obj = message;
                    mHandler.sendMessage(msg);
                }
            }
        } catch (Exception e) {
            // Any failure while building the body, including bad numbers, gets the same 101 code
            // as the empty case. The handler can tell the two apart only by the text in msg.obj.
            e.printStackTrace();
            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 101;
                msg.obj = "筛选条件输入有误";
                mHandler.sendMessage(msg);
            }
        }
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // A cancelled task reports 9702 with no payload, before the result is looked at.
        if (isCancelled()) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(9702);
            }
        } else if (Helper.check(result)) {
            // A missing or empty staffs array still yields message 1, with an empty list. Each
            // entry is read with optString, so non-string values arrive as text.
            JSONArray array = result.optJSONArray("staffs");
            ArrayList<String> staffids = new ArrayList<>();
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    staffids.add(array.optString(i));
                }
            }

            if (mHandler != null) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = staffids;
                mHandler.sendMessage(msg);
            }
        } else {
            // On failure the explanation field is preferred and message is the fallback. If both
            // are absent the handler gets an empty string.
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
