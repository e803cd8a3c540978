/*
 * Receives the WeChat payment result. The SDK's handleIntent parses the launching intent and calls
 * onResp, which rebroadcasts the error code as wxpay_ret_filter with the extra retcode and then
 * finishes. An intent the SDK does not handle closes the screen at once.
 */
package com.cyvonia.ssc.android.phone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调（微信打开本界面）；结果以广播 wxpay_ret_filter（retcode=errCode）转给充值和订单详情界面
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, null);
		if (!api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stored so that getIntent reflects the newest launch when this screen is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("wxpay_ret_filter");
		// Limits delivery to receivers in this app.
		intent.setPackage(getPackageName());
		intent.putExtra("retcode", resp.errCode);
		sendBroadcast(intent);
		finish();
	}
}
