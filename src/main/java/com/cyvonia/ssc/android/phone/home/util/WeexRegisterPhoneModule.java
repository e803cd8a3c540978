/*
 * Exposes Weex JavaScript methods for the phone-number registration page: going back to login,
 * requesting a verification code, verifying the number and showing a service contact. Each request
 * starts a task whose handler reads the result from msg.what. Code 0 means success; code 2 means
 * failure, and its message text is shown as a toast. The current activity must be a
 * MyAccountActivity, and it is looked up again when each reply arrives.
 */
package com.cyvonia.ssc.android.phone.home.util;

import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.home.bean.VerCode;
import com.cyvonia.ssc.android.phone.home.task.GetServiceCallTask;
import com.cyvonia.ssc.android.phone.home.task.RegisterVerifyNumberTask;
import com.cyvonia.ssc.android.phone.home.task.VerificationTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WeexRegisterPhoneModule extends WXModule {

	@JSMethod
	public void gobackToLoginCtrl(Map<String, String> params) {
		((MyAccountActivity) CacheActivityUtil.getNowActivity()).backToLogin();
	}

	@JSMethod
	public void getVerifiCode(Map<String, Object> params, final JSCallback callback) {
		((MyAccountActivity) CacheActivityUtil.getNowActivity()).showBaffle();
		String phone = (String) params.get("phone");
		// Only success calls back into JavaScript, with retcode, verifycode and enabletime. A
		// failure shows a toast and leaves the callback uncalled.
		VerificationTask verificationTask = new VerificationTask(CacheActivityUtil.getNowActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((MyAccountActivity) CacheActivityUtil.getNowActivity()).hideBaffle();
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					VerCode verCode = (VerCode) msg.obj;
					Map<String, Object> map = new HashMap<>();
					map.put("retcode", msg.what);
					map.put("verifycode", verCode.verCode);
					map.put("enabletime", verCode.enableTime);
					callback.invoke(map);
					break;
				case 2:
					T.showShort(CacheActivityUtil.getNowActivity(), (String) msg.obj);
					break;
				default:
					break;
				}
			}
		}, null);
		verificationTask.exe(phone, 1);
	}

	@JSMethod
	public void registerPhone(Map<String, Object> params, final JSCallback callback) {
		((MyAccountActivity) CacheActivityUtil.getNowActivity()).showBaffle();
		String phone = (String) params.get("phone");
		// The phone number is stored in SSCApp before the request, which is where
		// WeexSelectRegisterModule.getPhoneNum later reads it.
		SSCApp.getInstance().setPhoneNum(phone);
		String verifyCode = (String) params.get("verifycode");
		// May create and store a new device code if none is saved yet; the hashed value is what
		// gets sent.
		String deviceid = DeviceCodeUtil.getDeviceCode();
		RegisterVerifyNumberTask registerVerifyNumberTask = new RegisterVerifyNumberTask(CacheActivityUtil.getNowActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				((MyAccountActivity) CacheActivityUtil.getNowActivity()).hideBaffle();
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Map<String, Object> map = new HashMap<>();
					String[] list = SSCApp.getInstance().getTenantList();
					// tenantlist is added only when the app holds a non-empty list; retcode is
					// always sent on success.
					if (list != null && list.length > 0) {
						map.put("tenantlist", list);
					}
					map.put("retcode", msg.what);
					callback.invoke(map);
					break;
				case 2:
					T.showShort(CacheActivityUtil.getNowActivity(), (String) msg.obj);
					break;
				default:
					break;
				}
			};
		}, null);
		registerVerifyNumberTask.verifyNumber(phone, verifyCode, deviceid);
	}

	@JSMethod
	public void canNotGetVerifiAlert(String param, final JSCallback callback) {
		GetServiceCallTask task = new GetServiceCallTask(CacheActivityUtil.getNowActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					String call = (String) msg.obj;
					// The dialog appears only when the task returns a non-empty number; other
					// replies do nothing.
					if (!StringUtil.isEmpty(call)) {
						((MyAccountActivity) CacheActivityUtil.getNowActivity()).showContactServiceDlg(call);
					}

					break;
				default:
					break;
				}
			};
		}, null);
		task.exe();
	}

}
