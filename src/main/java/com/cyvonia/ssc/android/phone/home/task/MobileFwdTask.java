/*
 * Fetches the units linked to a device. exe stores the verify content, posts the app version code
 * and device build details to the home MobileFwd path with that value as the deviceid query
 * parameter, and runs the request on the shared thread pool. onPostExecute reads the same stored
 * value back, saving it as the request identity only when the reply passes Helper.check. It then
 * turns the reply's tenantlist into Tenant objects sent to the handler in a bundle with what 0.
 * Any other reply, including null, goes out as what 2 with retcode in arg1 and explanation in obj.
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
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.SysInfoUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取所有关联的单位
 * 
 */
public class MobileFwdTask extends BaseAsyncTask {
    
    /**
     * Set by exe before the request starts and read in onPostExecute, so the identity saved after
     * the reply is the value that was passed to exe.
     */
    private String verifyContent;

    public MobileFwdTask(Context context, Handler handler,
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
        if (result != null && Helper.check(result)) {
            
            // The identity is replaced only after an accepted reply; on failure the previous
            // identity stays.
            SSCApp.getInstance().getReqUrl().setIdentity(verifyContent);
            
            if (mHandler != null) {
                msg.what = 0;
                JSONArray tenantarray = result.optJSONArray("tenantlist");
                ArrayList<Tenant> tenantList = new ArrayList<Tenant>();

                // An absent tenantlist still produces a message, carrying an empty list; array
                // entries that are not objects are skipped.
                if (tenantarray != null) {
                    int length = tenantarray.length();
                    JSONObject tenantObject;
                    for (int i = 0; i < length; i++) {
                        tenantObject = tenantarray.optJSONObject(i);
                        if (tenantObject != null) {
                            String tenantid = tenantObject.optString("tenantid");
                            String name = tenantObject.optString("name");
                            // 未返回host时，取主地址最后一段
                            String host = tenantObject.optString("host", ReqUrl.homeUrl.substring(ReqUrl.homeUrl.lastIndexOf("/") + 1));
                            String inst = tenantObject.optString("inst");
                            Tenant tenant = new Tenant(tenantid, name, host,
                                    inst);
                            tenantList.add(tenant);
                        }
                    }
                }
                Bundle bundle = new Bundle();
                bundle.putSerializable("tenantlist", tenantList);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } else {
            // A null reply is reported with retcode 0 and a null explanation; optInt also gives 0
            // when retcode is missing.
            int retCode = result != null ? result.optInt("retcode") : 0;
            if (mHandler != null) {
                msg.what = 2;
                msg.arg1 = retCode;
                msg.obj = result != null ? result.opt("explanation") : null;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 查询单位信息
     * @param verifyContent 验证内容
     */
    public void exe(String verifyContent) {
        this.verifyContent = verifyContent;
        JSONObject submit = new JSONObject();
        try {
            JSONObject deviceInfo = new JSONObject();
            // The version code goes out as a number under version, beside the deviceinfo object
            // built from android.os.Build fields.
            int appVersion = SysInfoUtil.getVersionCode(SSCApp.getInstance());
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
            
            submit.put("version", appVersion);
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
                .reqHome(ReqUrl.Path.MobileFwd) + "?deviceid=" + verifyContent);
        post.setEntity(entity);

        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new HttpJson(post));
    }

    /**
     * Builds four Tenant entries with random MD5-of-UUID ids, numbered sample names and fixed host
     * and inst values.
     */
    private ArrayList<Tenant> testTenant() {
        ArrayList<Tenant> tenantList = new ArrayList<Tenant>();
        for (int i = 0; i < 4; i++) {
            String tenantid = MD5.encode(UUID.randomUUID().toString());
            String name = "示例公司" + i;
            String host = "10.31.0.245";
            String inst = "inst1";
            Tenant tenant = new Tenant(tenantid, name, host, inst);
            tenantList.add(tenant);
        }
        return tenantList;
    }

}
