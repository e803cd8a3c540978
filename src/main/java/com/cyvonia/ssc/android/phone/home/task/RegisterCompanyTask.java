/*
 * Registers a new company. registerCompany sets the device code as the request identity, posts the
 * company name, the user's name and the register token held by SSCApp to the RegisterCommitInfo
 * path, and runs the request on the shared thread pool. The token is the one
 * RegisterVerifyNumberTask stores on a successful verification, so this sends whatever token the
 * last such verification left. onPostExecute turns an accepted reply into a Tenant sent as obj
 * with what 0, and otherwise sends createLogicErrorMsg.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;
import com.cyvonia.ssc.android.phone.home.util.DeviceCodeUtil;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterCompanyTask extends BaseAsyncTask {

    public RegisterCompanyTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        mHandler = handler;
        mContext = context;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (Helper.check(result)) {

            String tenantId = result.optString("tenantid");
            String name = result.optString("name");
            // This uses the same fallback as MobileFwdTask: when host is absent, the part of
            // homeUrl after its last slash is used.
            String host = result.optString("host", ReqUrl.homeUrl.substring(ReqUrl.homeUrl.lastIndexOf("/") + 1));
            String inst = result.optString("inst");

            Tenant tenant = new Tenant(tenantId, name, host, inst);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = tenant;

            mHandler.sendMessage(msg);

        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void registerCompany(String company, String name) {
        String deviceId = DeviceCodeUtil.getDeviceCode();
        // The identity is replaced before reqHomeWithIdentity builds the URL below, and it stays
        // replaced even if the request later fails.
        SSCApp.getInstance().getReqUrl().setIdentity(deviceId);
        
        JSONObject submit = new JSONObject();
        try {
            submit.put("tenantname", company);
            submit.put("name", name);
            // The token is the app-wide value set by RegisterVerifyNumberTask.onPostExecute.
            submit.put("token",SSCApp.getInstance().getRegisterToken());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl()
                .reqHomeWithIdentity(ReqUrl.Path.RegisterCommitInfo));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }
}
