/*
 * Reports whether the device has an active network that is connected, using the context kept from
 * the constructor for the lookup.
 */
package com.cyvonia.ssc.android.phone.base.util.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 检测是否有可用的网络连接
 */
public class ConnectionDetector {

	private Context mContext;

	public ConnectionDetector(Context context) {
		this.mContext = context;
	}

	public boolean isConnected() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and the lack of an active network both count as not
		// connected.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
