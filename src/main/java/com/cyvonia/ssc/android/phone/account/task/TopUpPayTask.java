/*
 * Starts a top-up payment: postPay posts the amount, the pay type and an optional order id to the
 * TopUpPay path, adding the device's Wi-Fi IP for pay type 1. onPostExecute sends the Handler a
 * bundle with the order id. When the reply has them, the bundle also gets a signature and a
 * WXBillInfoModel filled from wxbillinfo. Replies that Helper.check rejects reach the Handler
 * through createLogicErrorMsg.
 */
package com.cyvonia.ssc.android.phone.account.task;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvonia.ssc.android.phone.account.model.WXBillInfoModel;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.util.BaseAsyncTask;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.base.util.connect.HttpJson;

import java.util.HashMap;
import java.util.UUID;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class TopUpPayTask extends BaseAsyncTask{

	public TopUpPayTask(Context context, Handler handler, HashMap<UUID, AsyncTask<HttpJson, Integer, JSONObject>> asyncTasks) {
		super(context, handler, asyncTasks);
		mHandler = handler;
		mContext = context;
	}
	
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(Helper.check(result)){
			String orderId = result.optString("orderid");
			Message msg = new Message();
			msg.what = 0;
			Bundle bundle = new Bundle();
			bundle.putString("orderid", orderId);
			// signature and wxbillinfo are optional in the reply, so callers must check the bundle
			// for these keys rather than assume them.
			if (result.has("signature")) {
				String signature = result.optString("signature");
				bundle.putString("signature", signature);
			}
			WXBillInfoModel wxBillInfoModel = new WXBillInfoModel();
			if(result.has("wxbillinfo"))
			{
				JSONObject wxInfoJson = result.optJSONObject("wxbillinfo");
				wxBillInfoModel.setAppId(wxInfoJson.optString("appid"));
				wxBillInfoModel.setNonceStr(wxInfoJson.optString("noncestr"));
				wxBillInfoModel.setPacKage(wxInfoJson.optString("package"));
				wxBillInfoModel.setPartnerId(wxInfoJson.optString("partnerid"));
				wxBillInfoModel.setPrepayId(wxInfoJson.optString("prepayid"));
				wxBillInfoModel.setSign(wxInfoJson.optString("sign"));
				wxBillInfoModel.setTimeStamp(wxInfoJson.optString("timestamp"));
				bundle.putSerializable("wxbillinfo", wxBillInfoModel);
			}
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}else{
			mHandler.sendMessage(createLogicErrorMsg(result));
		}
	}
	
	/**
	 * @param id 订单号
	 * @param amount 充值金额
	 * @param payType 1微信
	 */
	
	public void postPay(String id , double amount , int payType){
		try {
			JSONObject  object = new JSONObject();
			// An id that StringUtil.isEmpty rejects leaves orderid out of the body entirely.
			if (!StringUtil.isEmpty(id)) {
				object.put("orderid", id);
			}
			object.put("amount", amount);
			object.put("paytype", payType);
			if (payType == 1) {//微信 需要ip
				object.put("ip", getIpAddress());
			}
			StringEntity entity = new StringEntity(object.toString(), "utf-8");
			HttpPost post = new HttpPost(SSCApp.getInstance().getReqUrl().req(ReqUrl.Path.TopUpPay));
            post.setEntity(entity);
            // Exceptions before or during execute are only printed, so no message reaches the
            // Handler.
            execute(new HttpJson[]{ new HttpJson(post) });
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取ip地址（用于微信支付）
	 * @return IP地址
	 */
	private String getIpAddress() {
		// Reads the address of the current Wi-Fi connection, switching Wi-Fi on first if it is
		// off; the value used is whatever getConnectionInfo reports at that moment.
		WifiManager wifiManager = (WifiManager) mContext .getSystemService(Context.WIFI_SERVICE);
		if (!(wifiManager.isWifiEnabled())) {
			wifiManager.setWifiEnabled(true);
		}
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiInfo.getIpAddress(); 
		String ip = intToIp(ipAddress);

		return ip;
	}

	/**
	 * Formats the int lowest byte first, matching how WifiInfo packs the address: 0x0100A8C0 gives
	 * 192.168.0.1.
	 */
	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
				+ (i >> 24 & 0xFF);
	}
	
}
