/*
 * Verifies a phone number during registration. verifyNumber sets the device id as the request
 * identity. It posts the phone, the verify code, the device id, a phoneos value and Build-based
 * device details to the RegisterVerifyNumber path, and runs the request on the shared thread pool.
 * On an accepted reply, onPostExecute stores the returned token and tenant names in SSCApp, where
 * RegisterCompanyTask later reads the token, and sends both to the handler in a bundle with what
 * 0. Other replies go out as createLogicErrorMsg.
 */
package com.cyvonia.ssc.android.phone.home.task;

import android.content.Context;
import android.os.Build;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册，验证手机
 * 
 */
public class RegisterVerifyNumberTask extends BaseAsyncTask {

    public RegisterVerifyNumberTask(Context context, Handler handler,
            HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
        super(context, handler, asyncTasks);
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);
        if (Helper.check(result)) {
            String token = result.optString("token");
            JSONArray tenantarray = result.optJSONArray("tenantlist");
            ArrayList<String> tenantList = new ArrayList<String>();

            if (tenantarray != null) {
                int length = tenantarray.length();
                // The names are kept twice: the array goes to SSCApp and the list goes into the
                // bundle. For a reply with three names, both hold the same three strings in the
                // same order.
                String[] list = new String[length];

                for (int i = 0; i < length; i++) {
                    String name = tenantarray.optString(i);
                    list[i] = name;
                    tenantList.add(name);
                }
                // When tenantlist is absent, the app's tenant list is left untouched while the
                // handler receives an empty list.
                SSCApp.getInstance().setTenantList(list);
            }

            Message msg = new Message();
            msg.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("token", token);
            // The token is stored app-wide before the message is sent, so a handler reacting to
            // what 0 can already start RegisterCompanyTask.
            SSCApp.getInstance().setRegisterToken(token);
            bundle.putSerializable("tenantlist", tenantList);
            msg.setData(bundle);

            mHandler.sendMessage(msg);

        } else {
            mHandler.sendMessage(createLogicErrorMsg(result));
        }
    }

    public void verifyNumber(String phone, String verifyCode, String deviceId) {
        // The identity is set before the URL is built with reqHomeWithIdentity below.
        SSCApp.getInstance().getReqUrl().setIdentity(deviceId);
        
        JSONObject submit = new JSONObject();
        try {
            submit.put("cellphone", phone);
            submit.put("verifycode", verifyCode);
            submit.put("deviceid", deviceId);
            // phoneos is always sent as the constant 1.
            submit.put("phoneos", 1);

            JSONObject deviceInfo = new JSONObject();
            String brand = Build.BRAND;
            String model = Build.MODEL;
            String manuFacture = Build.MANUFACTURER;
            String androidVersion = Build.VERSION.RELEASE;
            String hardware = Build.HARDWARE;

            deviceInfo.put("brand", brand);
            deviceInfo.put("manufacture", manuFacture);
            deviceInfo.put("model", model);
            deviceInfo.put("sysversion", androidVersion);
            deviceInfo.put("hardware", hardware);

            submit.put("deviceinfo", deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(submit.toString(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl()
                .reqHomeWithIdentity(ReqUrl.Path.RegisterVerifyNumber));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }
}
