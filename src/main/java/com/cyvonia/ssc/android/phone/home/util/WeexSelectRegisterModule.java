/*
 * Exposes Weex JavaScript methods for the page after number registration: binding the device and
 * choosing a tenant, plus reading the stored phone number and tenant list. rightLogin binds
 * through BindTask. On success it copies the raw device code to external storage and then routes
 * by tenant count.
 */
package com.cyvonia.ssc.android.phone.home.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;
import com.cyvonia.ssc.android.phone.home.exception.SDNotMntException;
import com.cyvonia.ssc.android.phone.home.task.BindTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WeexSelectRegisterModule extends WXModule {

	@JSMethod
	public void rightLogin(Map<String, String> params, final JSCallback callback) {
		final MyAccountActivity accountActivity = (MyAccountActivity) CacheActivityUtil.getNowActivity();
		accountActivity.showBaffle();
		BindTask bindTask = new BindTask(CacheActivityUtil.getNowActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				accountActivity.hideBaffle();
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					try {
						// Save errors are only printed and do not stop tenant handling.
						BindConfigInSD.saveBindConfigInSD(DeviceCodeUtil.getRomDeviceCode(), CacheActivityUtil.getNowActivity());
					} catch (IOException e) {
						e.printStackTrace();
					} catch (SDNotMntException e) {
						e.printStackTrace();
					}
					Bundle bundle = msg.getData();
					if (bundle != null) {
						@SuppressWarnings("unchecked")
						ArrayList<Tenant> tenants = (ArrayList<Tenant>) bundle.getSerializable("tenantlist");
						if (tenants != null && tenants.size() > 0) {
							// One tenant logs in directly and several open a chooser. No tenants,
							// or a missing bundle, shows the no-role dialog.
							if (tenants.size() <= 1) {
								accountActivity.loginUser(tenants.get(0));
							} else {
								accountActivity.showTenantDialog(tenants);
							}
						} else {
							accountActivity.showNoRoleDialog(null, false);
						}
					} else {
						accountActivity.showNoRoleDialog(null, false);
					}
					break;
				default:
					break;
				}
			}
		}, null);
		// Runs before the task starts, so the raw code is already in the property store when the
		// success handler copies it with getRomDeviceCode.
		String devideId = DeviceCodeUtil.getDeviceCode();
		bindTask.exe(SSCApp.getInstance().getRegisterToken(), devideId);
	}

	@JSMethod
	public void getPhoneNum(JSCallback callback) {
		Map<String, Object> map = new HashMap<>();
		map.put("phoneNum", SSCApp.getInstance().getPhoneNum());
		callback.invoke(map);
	}

	@JSMethod
	public void getTenantList(JSCallback callback) {
		Map<String, Object> map = new HashMap<>();
		String[] tenantList = SSCApp.getInstance().getTenantList();
		// The array goes out as-is under hasCompanyList, null included.
		map.put("hasCompanyList", tenantList);
		callback.invoke(map);
	}

}
