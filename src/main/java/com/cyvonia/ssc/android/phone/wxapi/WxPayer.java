/*
 * Starts a WeChat payment from a bill prepared by the server. The constructor registers the app id
 * with the SDK; pay copies the order fields into a PayReq and sends it. The real result arrives
 * later through WXPayEntryActivity's broadcast. When sendReq fails, pay broadcasts the same action
 * itself with ERR_COMM, so listeners handle both paths with one receiver.
 */
package com.cyvonia.ssc.android.phone.wxapi;

import android.content.Context;
import android.content.Intent;

import com.cyvonia.ssc.android.phone.account.model.WXBillInfoModel;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 调起微信支付；结果以广播 wxpay_ret_filter（retcode）返回
 */
public class WxPayer {
	private Context mContext;
	private IWXAPI api;

	public WxPayer(Context context, String appId) {
		mContext = context;
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	public void pay(WXBillInfoModel model) {
		PayReq req = new PayReq();
		req.appId = model.getAppId();
		req.partnerId = model.getPartnerId();
		req.prepayId = model.getPrepayId();
		req.nonceStr = model.getNonceStr();
		req.timeStamp = model.getTimeStamp();
		req.packageValue = model.getPacKage();
		req.sign = model.getSign();
		// 微信未安装或无法调起时不会有回调，直接返回失败
		if (!api.sendReq(req)) {
			Intent intent = new Intent("wxpay_ret_filter");
			intent.setPackage(mContext.getPackageName());
			// ERR_COMM is the SDK's general failure code, so listeners treat this case like any
			// other failed payment.
			intent.putExtra("retcode", BaseResp.ErrCode.ERR_COMM);
			mContext.sendBroadcast(intent);
		}
	}
}
