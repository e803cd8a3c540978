/*
 * Base for network tasks that run one HttpJson request on a background thread and post-process its
 * JSON reply. The constructor gives each task a random UUID and registers it under that key in the
 * caller-supplied map. Subclasses report to mHandler with the JSON_ constants, and
 * createLogicErrorMsg packages a failure reason. onPostExecute first handles an
 * unknown-device-code reply from an Activity by clearing the stored identity and, outside splash
 * and bind screens, showing a tip dialog; then it passes the result on.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.common.JsonCon;
import com.cyvonia.ssc.android.phone.base.common.RetCode;
import com.cyvonia.ssc.android.phone.base.util.connect.ConnectionDetector;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.base.view.CornerDialog;
import com.cyvonia.ssc.android.phone.home.activity.BindActivity;
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;
import com.cyvonia.ssc.android.phone.home.activity.SplashActivity;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public abstract class BaseAsyncTask extends
		AsyncTask<HttpJson, Integer, JSONObject> {

	/** 异步任务的所有传入参数如context、handler等必须先赋值后再做其他事 */
	protected Handler mHandler;
	protected Context mContext;
	protected SSCApp mApp;
	/**
	 * Passed unchanged to HttpJson.con when doInBackground starts, so setTimeout has to be called
	 * before the task executes.
	 */
	private int timeout = 20000;
	protected UUID uuid;
	protected HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map;
	public static final int JSON_SUCCESS = 0;
	public static final int JSON_PROTOCOL_ERROR = 1;
	public static final int JSON_LOGIC_ERROR = 2;
	
	public BaseAsyncTask(Context context,
			Handler handler,
			HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> map) {
		// The UUID is created before registration, so the map key and getUuid always agree.
		this.uuid = UUID.randomUUID();
		this.mContext = context;
		this.mHandler = handler;
		this.map = map;
		this.mApp = (SSCApp) mContext.getApplicationContext();
		if (this.map != null) {
			this.map.put(uuid, this);
		}
	}

	public UUID getUuid() {
		return uuid;
	}
	
	@Override
	protected JSONObject doInBackground(HttpJson... params) {
		ConnectionDetector cd = new ConnectionDetector(mContext);
		if (cd.isConnected()) {
			/** 返回的是jsonobject，错误码在上层统一处理 */
			return params[0].con(timeout);
		} else {
			/** 如果手机没有网络(详细说 无可用网络) 那么返回err_noConnect */
			return HttpJson.err_noConnect;
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		// Only UNKNOWN_DEVICE_CODE gets special handling here; every other code goes straight to
		// super.onPostExecute unchanged.
		int retCode = Helper.getErrCode(result);
		switch (retCode) {
		case RetCode.UNKNOWN_DEVICE_CODE:
			/** 设备编码异常处理 */
			if (mContext instanceof Activity) {
				if (result != null) {
					clearDeviceId(mContext);
					if(!(mContext instanceof SplashActivity)&&!(mContext instanceof BindActivity)){
						/**splash 和   绑定页面有自己的tip*/
						showDialog(result.optString(JsonCon.JK_EXPLANATION), false);
					}
				}
			} else if (mContext instanceof Service) {
				if (result != null) {
				}
			}
			break;
		}
		super.onPostExecute(result);
	}
	
	/**
	 * what is JSON_LOGIC_ERROR and obj is the reason text that Helper takes from the reply. The
	 * message is returned rather than sent, so the subclass posts it to mHandler itself.
	 */
	protected Message createLogicErrorMsg(JSONObject result){
		Message msg = new Message();
		msg.what = JSON_LOGIC_ERROR;
		msg.obj = Helper.getErrReason(result);
		return msg;
	}
	
	/**
	 * 清空设备编码
	 * 
	 * @param mContext
	 */
	public static void clearDeviceId(Context mContext) {
		// If the app instance or its request URL object is null nothing changes; otherwise the
		// identity becomes an empty string, not null.
		if (SSCApp.getInstance() != null) {
			if (SSCApp.getInstance().getReqUrl() != null) {
				SSCApp.getInstance().getReqUrl().setIdentity("");
			}
		}
	}
	
	private CornerDialog tipDialog;

	/**
	 * A null or empty tip shows nothing and leaves the task running. Otherwise the task is
	 * cancelled right after the dialog is shown. Confirming clears the stack back to HomeActivity
	 * with from_adsplash set, adds need_login when isLogin is true, and finishes the current
	 * screen. The cast to Activity holds because the only caller runs this when mContext is an
	 * Activity.
	 */
	private void showDialog(String tip, final boolean isLogin) {
		if (!StringUtil.isEmpty(tip)) {
			tipDialog = new CornerDialog(mContext);
			tipDialog.setTitle("提示");
			tipDialog.setPositiveButton("确定", new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					tipDialog.dismiss();
				}
			});
			tipDialog.hideNegativeButton();
			tipDialog.setTextContent(tip);
			tipDialog.setPositiveButton("确定", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipDialog.dismiss();
					Intent bindIntent = new Intent(mContext,HomeActivity.class);
					bindIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					bindIntent.putExtra("from_adsplash",true);
					if(isLogin){
						bindIntent.putExtra("need_login",true);
					}
					mContext.startActivity(bindIntent);
					((Activity)mContext).finish();
				}
			});
			tipDialog.showDialog();
			this.cancel(true);
		}
	}
	public void setTimeout(int timeout){
		this.timeout = timeout;
	}
	
	

}
