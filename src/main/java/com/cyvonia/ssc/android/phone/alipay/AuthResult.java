/*
 * Keeps only resultStatus from the raw authorization map; a null map leaves it null.
 */
package com.cyvonia.ssc.android.phone.alipay;

import java.util.Map;

/**
 * 支付宝授权结果
 */
public class AuthResult {
	private String resultStatus;

	public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
		if (rawResult == null) {
			return;
		}
		resultStatus = rawResult.get("resultStatus");
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
