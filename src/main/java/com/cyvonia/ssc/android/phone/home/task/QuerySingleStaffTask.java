/*
 * Fetches one staff member's details. exe posts the staff id to the QueryStaff path and runs the
 * request on the shared thread pool. onPostExecute maps the first entry of the reply's changelist
 * onto a Staff and sends it to the handler as obj with what 0. A reply failing Helper.check goes
 * out as the message from createLogicErrorMsg. An accepted reply with an empty or missing
 * changelist still sends a Staff, left as new Staff() built it.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询单个员工
 * 
 */
public class QuerySingleStaffTask extends BaseAsyncTask {

    public QuerySingleStaffTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (isCancelled()) {
            return;
        }

        Message msg = new Message();
        if (Helper.check(result)) {
            JSONArray changelist = result.optJSONArray("changelist");
            // The Staff is created before the list is checked, so an empty changelist still yields
            // a Staff rather than null.
            Staff staff = new Staff();
            if (changelist != null && changelist.length() > 0) {
                // Only index 0 is read; any further entries in changelist are ignored.
                JSONObject object = changelist.optJSONObject(0);
                if (object != null) {
                    staff.setId(object.optString("staffid"));
                    staff.setDeptid(object.optString("deptid"));
                    staff.setCode(object.optString("code"));
                    staff.setWholeSpell(object.optString("wholespell"));
                    staff.setSimpleSpell(object.optString("simplespell"));
                    staff.setName(object.optString("name"), false);
                    staff.setPhone(object.optString("phone"));
                    staff.setPost(object.optString("post"));
                    // optLong gives 0 when birthday is absent, and optString gives an empty string
                    // for missing text fields, so absent fields arrive as 0 or "" rather than
                    // null.
                    staff.setBirthday(object.optLong("birthday"));
                    staff.setPolitics(object.optString("politics"));
                    staff.setEducation(object.optString("education"));
                    staff.setColor(object.optInt("headcolor"));
                    JSONArray array = object.optJSONArray("mobiles");
                    // mobiles is kept as the array's JSON text rather than parsed. When mobiles is
                    // absent, setMobiles is not called at all.
                    if (array != null) {
                        staff.setMobiles(array.toString());
                    }
                    staff.setAddress(object.optString("address"));
                    staff.setNativeplace(object.optString("nativeplace"));
                    staff.setFamily(object.optString("family"));
                    staff.setGender(object.optInt("gender"));
                    staff.setMemo(object.optString("memo"));
                }
                
            }
            if (mHandler != null) {
                msg.what = 0;
                msg.obj = staff;

                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendMessage(createLogicErrorMsg(result));
            }
        }
    }

    /**
     * 查询单个员工信息
     * 
     * @param staffid
     *            员工id
     */
    public void exe(String staffid) {
        JSONObject submit = new JSONObject();
        StringEntity entity = null;
        try {
            // The put and the entity share one try block, so if either throws, entity stays null
            // and the post carries no body.
            submit.put("staffid", staffid);
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl()
                .req(ReqUrl.Path.QueryStaff));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    /**
     * Builds a Staff with random MD5-of-UUID ids, a fixed name and phone, and head colour 5.
     */
    private Staff buildTest() {
        String staffid = MD5.encode(UUID.randomUUID().toString());
        String deptid = MD5.encode(UUID.randomUUID().toString());
        String name = "张三丰";
        String phone = "13000000000";
        int headcolor = 5;
        Staff staff = new Staff();
        staff.setId(staffid);
        staff.setName(name);
        staff.setPhone(phone);
        staff.setDeptid(deptid);
        staff.setColor(headcolor);
        return staff;
    }
}
