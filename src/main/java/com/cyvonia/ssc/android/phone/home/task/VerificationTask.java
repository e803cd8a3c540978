/*
 * Requests a verification code for a phone number. Both exe overloads post the cellphone to the
 * home Vefirication path, the second adding a function field, and run the request on the shared
 * thread pool. onPostExecute wraps the reply's verifycode and enabletime in a VerCode sent as obj
 * with what 0. Any other outcome, including a null reply, is reported as what 2 with retcode in
 * arg1 and explanation in obj.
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
import com.cyvonia.ssc.android.phone.home.bean.VerCode;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码
 * 
 */
public class VerificationTask extends BaseAsyncTask {

    public VerificationTask(Context context, Handler handler,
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
        // The null test runs before Helper.check, so check never receives null here.
        if (result != null && Helper.check(result)) {
            String verCode = result.optString("verifycode");
            // optInt gives 0 when enabletime is missing, so a VerCode may carry an enableTime of
            // 0.
            int enableTime = result.optInt("enabletime");
            VerCode vc = new VerCode();
            vc.enableTime = enableTime;
            vc.verCode = verCode;

            if (mHandler != null) {
                msg.what = 0;
                msg.obj = vc;
                mHandler.sendMessage(msg);
            }
        } else {
            if (mHandler != null) {
                msg.what = 2;
                // For a null reply, arg1 stays 0 and obj stays null, so the handler gets no
                // explanation.
                if (result != null) {
                    msg.arg1 = result.optInt("retcode");
                    msg.obj = result.opt("explanation");
                }
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取验证码
     * 
     * @param phone
     *            手机号
     */
    public void exe(String phone) {
        // This builds the same request as the two-argument form, minus the function field.
        JSONObject submit = new JSONObject();
        try {
            submit.put("cellphone", phone);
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
                .reqHome(ReqUrl.Path.Vefirication));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }
    
    /**
     * 获取验证码
     * 
     * @param phone
     *            手机号
     * @param register
     *            功能类型
     */
    public void exe(String phone, int register) {
        JSONObject submit = new JSONObject();
        try {
            submit.put("cellphone", phone);
            // register is sent unchanged under the key function.
            submit.put("function", register);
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
                .reqHome(ReqUrl.Path.Vefirication));
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

}
