/*
 * Exposes one Weex JavaScript method that registers a company, then logs the user in and opens the
 * home screen. It chains two tasks through handlers: RegisterCompanyTask runs first. On success
 * its tenant settings are stored in memory and in the property store, and then LoginTask runs. The
 * current activity must be a MyAccountActivity. Its blocking overlay is shown at the start and
 * hidden when registration answers.
 */
package com.cyvonia.ssc.android.phone.home.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.util.CacheActivityUtil;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.T;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;
import com.cyvonia.ssc.android.phone.home.activity.HomeActivity;
import com.cyvonia.ssc.android.phone.home.bean.Tenant;
import com.cyvonia.ssc.android.phone.home.bean.Version;
import com.cyvonia.ssc.android.phone.home.task.CleanDataAsyncTask;
import com.cyvonia.ssc.android.phone.home.task.LoginTask;
import com.cyvonia.ssc.android.phone.home.task.RegisterCompanyTask;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WeexRegisterCompanyModule extends WXModule {
	
	/**
	 * Intent extra key; HomeActivity receives it set to true after the login that follows
	 * registration.
	 */
	public static final String ADMINISTATORISFIRST = "isfirst";
	
	@JSMethod
	public void registerCompanyAndName(Map<String, Object> params, final JSCallback callback) {
		final MyAccountActivity accountActivity = (MyAccountActivity) CacheActivityUtil.getNowActivity();
		accountActivity.showBaffle();
		// The tenantname and name entries are passed to registerCompany in that order.
		String phoneNumber = (String) params.get("tenantname");
		String verifyCode = (String) params.get("name");
		RegisterCompanyTask numberTask = new RegisterCompanyTask(CacheActivityUtil.getNowActivity(), new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				accountActivity.hideBaffle();
				// Code 0 carries a Tenant and code 2 a message text; any other code only hides the
				// overlay.
				switch (msg.what) {
				case 0:
					Tenant tenant = (Tenant) msg.obj;
					String host = tenant.host;
					// 地址无效时，使用主地址中的主机部分
					if (host != null && host.contains("null")) {
						host = ReqUrl.homeUrl.substring(ReqUrl.homeUrl.lastIndexOf("/") + 1);
					}
					// 保存到内存中使用
					ReqUrl.instUrl = HttpJson.parseHost(host);
					// The cookie is kept both in memory and in the property store under the key
					// cookie.
					HttpJson.setCookie(tenant.inst);

					PropertiesConfig p = new PropertiesConfig();
					p.saveProperty(CacheActivityUtil.getNowActivity(), "cookie", tenant.inst);

					SSCApp.getInstance().setTenantnameInConfigAndApp(tenant.name);
					SSCApp.getInstance().getReqUrl().setTenant(tenant.tenantid);
					SSCApp.getInstance().setRequestUrlInConfig();
					SSCApp.getInstance().setFromRegisterView(true);
					LoginTask loginTask = new LoginTask(CacheActivityUtil.getNowActivity(), new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							switch (msg.what) {
							// On login success the home screen opens, carrying the version from
							// the message bundle if there is one, and MyAccountActivity is
							// finished.
							case 0:
								Bundle bundle = msg.getData();
								Version version = null;
								if (bundle != null) {
									version = (Version) bundle.getSerializable("version");
								}
								Intent intent = new Intent(CacheActivityUtil.getNowActivity(), HomeActivity.class);
								intent.putExtra("from_adsplash", true);
								intent.putExtra(ADMINISTATORISFIRST, true);
								if (version != null) {
									intent.putExtra("version", version);
								}
								CacheActivityUtil.getNowActivity().startActivity(intent);
								CacheActivityUtil.finishSingleActivityByClass(MyAccountActivity.class);
								break;
							case 2:
								// On login failure the device id is cleared, local data is cleaned
								// on the thread pool, and the message text is shown.
								BaseAsyncTask.clearDeviceId(CacheActivityUtil.getNowActivity());
								new CleanDataAsyncTask(CacheActivityUtil.getNowActivity())
										.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
								T.showShort(CacheActivityUtil.getNowActivity(), (String) msg.obj);
								break;
							default:
								break;
							}
						}
					}, null);
					loginTask.exe();
					break;
				case 2:
					// Only a registration failure reaches the JavaScript callback, with retcode 2;
					// success moves on to login without calling it.
					Map<String, Object> erromap = new HashMap<>();
					erromap.put("retcode", msg.what);
					T.showShort(CacheActivityUtil.getNowActivity(), (String) msg.obj);
					callback.invoke(erromap);
					break;
				default:
					break;
				}
			}
		}, null);
		numberTask.registerCompany(phoneNumber, verifyCode);
	}


}
