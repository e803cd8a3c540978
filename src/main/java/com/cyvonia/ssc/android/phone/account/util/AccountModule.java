/*
 * Exposes account operations to Weex script as module methods: fetching the balance, the deal
 * types and a page of bills, and opening the top-up, filter and order-detail screens. Each fetch
 * method takes the current activity from CacheActivityUtil, casts it to MyAccountActivity, shows
 * its baffle, and starts a task whose Handler hides the baffle and answers the callback with a map
 * keyed by AccountConsts. A message what of 0 carries the result in obj, 2 reports failure with
 * only the code, and any other value hides the baffle but invokes no callback. The fetch methods
 * and showFiltrateView therefore need MyAccountActivity to be the current activity when called.
 */
package com.cyvonia.ssc.android.phone.account.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.cyvonia.ssc.android.phone.account.activity.MyAccountActivity;
import com.cyvonia.ssc.android.phone.account.activity.OrderDetailActivity;
import com.cyvonia.ssc.android.phone.account.activity.TopUPActivity;
import com.cyvonia.ssc.android.phone.account.task.GetBalanceTask;
import com.cyvonia.ssc.android.phone.account.task.GetBillListTask;
import com.cyvonia.ssc.android.phone.account.task.GetDealTypeListTask;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class AccountModule extends WXModule {

	/**
	 * Asks CacheActivityUtil to finish the activity of class MyAccountActivity, and is marked to
	 * run off the UI thread.
	 */
	@JSMethod(uiThread = false)
	public void onBackPressed() {
		CacheActivityUtil.finishSingleActivityByClass(MyAccountActivity.class);
	}

	@JSMethod
	public void getBalance(final JSCallback callback) {
		final MyAccountActivity accountActivity = (MyAccountActivity) CacheActivityUtil.getNowActivity();
		accountActivity.showBaffle();
		// The Handler binds to the calling thread's looper, so handleMessage runs there. It hides
		// the baffle on the activity present at call time, not whatever is on top later.
		GetBalanceTask balanceTask = new GetBalanceTask(CacheActivityUtil.getNowActivity(), new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				accountActivity.hideBaffle();
				switch (msg.what) {
					case 0:
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(AccountConsts.JK_RETCODE, msg.what);
						double value = (Double) msg.obj;
						// Groups thousands and keeps up to three decimals without padding zeros:
						// 1234.5 becomes "1,234.5", 0.1234 becomes "0.123" and 0 becomes "0".
						DecimalFormat decimalFormat = new DecimalFormat("#,##0.###");
						// The balance string is the text Html.fromHtml renders for the entity,
						// then a space, then the formatted number.
						map.put(AccountConsts.ACCOUNT_BALANCE, Html.fromHtml("&yen") + " " + decimalFormat.format(value));
						callback.invoke(map);
						break;
					case 2:
						Map<String, Object> faildmap = new HashMap<String, Object>();
						faildmap.put(AccountConsts.JK_RETCODE, msg.what);
						callback.invoke(faildmap);
						break;
				}
			}
		}, null);
		balanceTask.getBalance();
	}

	@JSMethod(uiThread = true)
	public void getDealTypeList(String data, final JSCallback callback) {
		final MyAccountActivity accountActivity = (MyAccountActivity) CacheActivityUtil.getNowActivity();
		accountActivity.showBaffle();
		GetDealTypeListTask dealTypeListTask = new GetDealTypeListTask(CacheActivityUtil.getNowActivity(), new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				accountActivity.hideBaffle();
				switch (msg.what) {
					case 0:
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(AccountConsts.JK_RETCODE, msg.what);
						// The deal types reach script as one JSON string rather than as a
						// structured list.
						String value = ((JSONArray) msg.obj).toString();
						map.put(AccountConsts.ACCOUNT_LIST, value);
						callback.invoke(map);
						break;
					case 2:
						Map<String, Object> faildmap = new HashMap<String, Object>();
						faildmap.put(AccountConsts.JK_RETCODE, msg.what);
						callback.invoke(faildmap);
						break;
				}
			}
		}, null);
		dealTypeListTask.dealTypeList();
	}

	@JSMethod(uiThread = true)
	public void getBillList(Map<String, Object> map, final JSCallback callback) throws JSONException {
		final MyAccountActivity accountActivity = (MyAccountActivity) CacheActivityUtil.getNowActivity();
		accountActivity.showBaffle();
		// Unboxing needs an Integer under "offset"; a missing value throws NullPointerException
		// before any task starts.
		int offset = (Integer) map.get("offset");
		String filtrate = (String) map.get("filtrates");
		JSONArray array = null;
		// A missing or empty "filtrates" string leaves array null, meaning no filter; a malformed
		// one makes the JSONArray constructor throw JSONException out of this method.
		if (!StringUtil.isEmpty(filtrate)) {
			array = new JSONArray(filtrate);
		}
		GetBillListTask billListTask = new GetBillListTask(CacheActivityUtil.getNowActivity(), new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				accountActivity.hideBaffle();
				switch (msg.what) {
					case 0:
						Map<String, Object> map = new HashMap<String, Object>();
						map.put(AccountConsts.JK_RETCODE, msg.what);
						String value = ((JSONArray) msg.obj).toString();
						// Whether another page exists arrives in the message's Bundle, not in obj.
						boolean hasMore = msg.getData().getBoolean(AccountConsts.ACCOUNT_HASMORE);
						map.put(AccountConsts.ACCOUNT_LIST, value);
						map.put(AccountConsts.ACCOUNT_HASMORE, hasMore);
						callback.invoke(map);
						break;
					case 2:
						Map<String, Object> faildmap = new HashMap<String, Object>();
						faildmap.put(AccountConsts.JK_RETCODE, msg.what);
						callback.invoke(faildmap);
						break;
				}
			}
		}, null);
		// An empty filter array is sent as null, so "[]" and an absent filter reach the task the
		// same way; each request asks for 20 items starting at offset.
		if (array != null && array.length() > 0) {
			billListTask.billList(offset, 20, array);
		} else {
			billListTask.billList(offset, 20, null);
		}

	}

	@JSMethod
	public void gotoTopUp() {
		Intent intent = new Intent(CacheActivityUtil.getNowActivity(), TopUPActivity.class);
		CacheActivityUtil.getNowActivity().startActivity(intent);
	}

	@JSMethod
	public void showFiltrateView() {
		((MyAccountActivity) CacheActivityUtil.getNowActivity()).showFiltrateView();
	}

	@JSMethod
	public void gotoBillItem(Map<String, Object> map) {
		// The order id goes unchanged into the "orderid" extra that OrderDetailActivity receives.
		String orderid = (String) map.get("orderid");
		Intent intent = new Intent(CacheActivityUtil.getNowActivity(), OrderDetailActivity.class);
		intent.putExtra("orderid", orderid);
		CacheActivityUtil.getNowActivity().startActivity(intent);
	}
}
