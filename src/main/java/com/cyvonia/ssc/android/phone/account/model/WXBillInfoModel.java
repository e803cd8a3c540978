/*
 * Carries the seven string fields returned by the order call that are needed to open WeChat Pay,
 * with plain getters and setters and no validation. timeStamp is kept as a String rather than a
 * number, so it passes through unchanged. Being Serializable, an instance can be put into an
 * Intent or Bundle.
 */
package com.cyvonia.ssc.android.phone.account.model;

import java.io.Serializable;

/**
 * 微信支付下单返回的调起支付参数
 */
public class WXBillInfoModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String appId;
	private String nonceStr;
	private String pacKage;
	private String partnerId;
	private String prepayId;
	private String sign;
	private String timeStamp;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getNonceStr() {
		return nonceStr;
	}

	public void setNonceStr(String nonceStr) {
		this.nonceStr = nonceStr;
	}

	public String getPacKage() {
		return pacKage;
	}

	public void setPacKage(String pacKage) {
		this.pacKage = pacKage;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}

	public String getPrepayId() {
		return prepayId;
	}

	public void setPrepayId(String prepayId) {
		this.prepayId = prepayId;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}
}
