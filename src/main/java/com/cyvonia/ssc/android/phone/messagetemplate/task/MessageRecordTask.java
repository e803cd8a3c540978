/*
 * Loads message records from the MessageRecord path and turns them into MessageBean objects.
 * getAllRecord asks for a page by limit, offset, type and the isaudit flag, while getRecordById
 * sends only an id to the same path. Both run the task, and onPostExecute reads the reply's
 * "recordlist" into the list field. It then posts what 0 with that list and the "hasmore" flag in
 * a bundle. Cancelled tasks post nothing, and replies that Helper.check rejects become the base
 * class's logic-error message.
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
import com.cyvonia.ssc.android.phone.messagetemplate.bean.MessageBean;
import com.cyvonia.ssc.android.phone.messagetemplate.bean.RecipientsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Describe:短信列表，短信记录列表
 */

public class MessageRecordTask extends BaseAsyncTask {
    /**
     * Holds the beans parsed from the reply. The bundle is given this list itself, and an absent
     * or empty "recordlist" leaves it empty rather than null.
     */
    private ArrayList<MessageBean> list = new ArrayList<MessageBean>();

    public MessageRecordTask(Context context, Handler handler,
                             HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTaskList) {
        super(context, handler, asyncTaskList);
        this.mHandler = handler;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        // Returning here means a cancelled task posts neither the list nor an error.
        if (this.isCancelled()) {
            return;
        }

        if (Helper.check(result)) {
            // A missing "hasmore" reads as false, so such a reply reports no further page.
            boolean hasMore = result.optBoolean("hasmore");
            JSONArray messagelistArr = result.optJSONArray("recordlist");
            // A missing or empty array skips parsing but still sends what 0 with an empty list. An
            // empty page therefore counts as success, not an error.
            if (messagelistArr != null && messagelistArr.length() > 0) {
                int count = messagelistArr.length();
                for (int i = 0; i < count; i++) {
                    JSONObject messageJson = messagelistArr.optJSONObject(i);
                    MessageBean bean = new MessageBean();
                    // Every field uses an opt getter, so a missing key leaves a default. Text
                    // fields become an empty string, state, action, both times and sendnumber
                    // become 0, and isclick becomes false.
                    bean.setId(messageJson.optString("id"));
                    bean.setState(messageJson.optInt("state"));
                    bean.setSubmitTime(messageJson.optLong("submittime"));
                    // Recipients and audits arrive here as plain strings and are stored through
                    // setRecipientsStr and setAuditsStr, not as RecipientsBean objects.
                    bean.setRecipientsStr(messageJson.optString("recipients"));
                    bean.setContent(messageJson.optString("content"));
                    bean.setOpinion(messageJson.optString("opinion"));
                    bean.setAuditName(messageJson.optString("auditname"));
                    bean.setAuditsStr(messageJson.optString("audits"));
                    bean.setAction(messageJson.optInt("action"));
                    bean.setAuditTime(messageJson.optLong("audittime"));
                    bean.setDelivered(messageJson.optString("delivered"));
                    bean.setClick(messageJson.optBoolean("isclick"));
                    bean.setSender(messageJson.optString("sender"));
                    bean.setDept(messageJson.optString("dept"));
                    bean.setSendNumber(messageJson.optInt("sendnumber"));
                    list.add(bean);
                }
            }
            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putBoolean("hasmore", hasMore);
            bundle.putSerializable("recordlist", list);
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    /**
     * For example, getAllRecord(true, 20, 40, 1) posts
     * {"limit":20,"isaudit":true,"offset":40,"type":1}. The reply is parsed into the list field by
     * onPostExecute.
     */
    public void getAllRecord(boolean isAudit, int limit, int offset, int type) {
        try {
            JSONObject object = new JSONObject();
            object.put("limit", limit);
            object.put("isaudit", isAudit);
            object.put("offset", offset);
            object.put("type", type);
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageRecord));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            // A body that fails to build is only printed, so execute never runs and the handler
            // gets no message at all.
            e.printStackTrace();
        }
    }

    /**
     * Uses the same MessageRecord path as getAllRecord with only an id in the body, and its reply
     * goes through the same record-list parsing and what 0 message.
     */
    public void getRecordById(String id) {
        try {
            JSONObject object = new JSONObject();
            object.put("id", id);
            StringEntity entity = new StringEntity(object.toString(), "utf-8");
            HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.MessageRecord));
            post.setEntity(entity);
            this.execute(new HttpJson(post));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ArrayList<MessageBean> buildTest() {
        ArrayList<MessageBean> list = new ArrayList<MessageBean>();
        for (int i = 0; i < 20; i++) {
            MessageBean bean = new MessageBean();
            bean.setId(MD5.encode(UUID.randomUUID().toString()));
            bean.setState(2);
            bean.setSubmitTime(System.currentTimeMillis());
            RecipientsBean recipientsBean = new RecipientsBean();
            ArrayList<String> staffs = new ArrayList<String>();
            for (int j = 0; j < 50; j++) {
                staffs.add("");
            }
            recipientsBean.setStaffList(staffs);
            ArrayList<String> depts = new ArrayList<String>();
            for (int j = 0; j < 5; j++) {
                depts.add("");
            }
            recipientsBean.setDeptList(depts);
            ArrayList<String> groups = new ArrayList<String>();
            for (int j = 0; j < 5; j++) {
                groups.add("");
            }
            recipientsBean.setGroupList(groups);
            bean.setRecipients(recipientsBean);
            bean.setAudits(recipientsBean);
            bean.setContent("短信内容短信内容短信内容短信内容短信内容短信内容短信内容短信内容短信内容短信内容");
            bean.setOpinion("意见意见意见意见意见意见意见意见意见意见意见意见意见意见意见意见意见");
            bean.setAuditName("王大花");
            bean.setAuditTime(System.currentTimeMillis());
            bean.setDelivered("已送达");
            bean.setClick(true);
            bean.setSender("张三");
            bean.setDept("测测部");
            bean.setSendNumber(20);
            list.add(bean);
        }
        return list;
    }

}
