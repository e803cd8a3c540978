/*
 * Gathers a snapshot of phone, network and Wi-Fi details through TelephonyManager and
 * ConnectivityManager into string fields, and renders them as a hand-built JSON object.
 * getAndroidDeviceInfo is the factory that fills every field once; the getters and setters only
 * copy values. The class also offers a short timestamp formatter, and a helper that returns the
 * installed-app list from InstallSoftInfo as a JSONArray.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.sql.Date;
import java.text.SimpleDateFormat;

import org.json.JSONArray;

public class AndroidDeviceInfo {
	private String deviceName;
	private String deviceSoftwareVersion;
	private String line1Number;
	private String imei;
	private String networkType;
	private String operatorName;
	private String networkCountryIso;
	private String phoneType;
	private String isWifi;

	/**
	 * Text fields take TelephonyManager's values as they are and may be null. Only the int network
	 * and phone types go through String.valueOf, so an int 2 is stored as "2".
	 */
	public static AndroidDeviceInfo getAndroidDeviceInfo(Context cx) {
		AndroidDeviceInfo milkAndroidInfo = new AndroidDeviceInfo();
		TelephonyManager tm = (TelephonyManager) cx
				.getSystemService(Context.TELEPHONY_SERVICE);

		milkAndroidInfo.setDeviceName(Build.MODEL);
		milkAndroidInfo.setDeviceSoftwareVersion(tm.getDeviceSoftwareVersion());// 手机软件版本，如果没有为null
		milkAndroidInfo.setImei(tm.getDeviceId());
		// isWifi is kept as the text "true" or "false".
		milkAndroidInfo.setIsWifi(String
				.valueOf(isWiFiActive(cx)));
		milkAndroidInfo.setLine1Number(tm.getLine1Number());
		milkAndroidInfo.setNetworkCountryIso(tm.getNetworkCountryIso());
		milkAndroidInfo.setNetworkType(String.valueOf(tm.getNetworkType()));
		milkAndroidInfo.setOperatorName(tm.getNetworkOperatorName());
		milkAndroidInfo.setPhoneType(String.valueOf(tm.getPhoneType()));

		return milkAndroidInfo;
	}

	/**
	 * java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it. The pattern uses a
	 * two-digit year and a 24-hour clock in the default time zone and always yields a 14-character
	 * string.
	 */
	public static String getDateXX() {
		Date dNow = new Date(System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd HH:mm");
		String date = formatter.format(dNow);

		return date;
	}

	/**
	 * Returns true at the first network whose type name is exactly WIFI and which is connected. No
	 * ConnectivityManager, a null info array, no match, or any exception all give false.
	 */
	public static boolean isWiFiActive(Context inContext) {
		boolean result = false;
		try {
            Context context = inContext.getApplicationContext();
            ConnectivityManager connectivity =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo[] info = connectivity.getAllNetworkInfo();
                if (info != null) {
                    for (int i = 0; i < info.length; i++) {
                        if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        return result;
	}

	/**
	 * Every value, isWifi included, is written as a quoted string and is not escaped. A null field
	 * appears as "null" in quotes, for example "imei":"null".
	 */
	public String toJsonString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\"deviceName\":\"").append(this.deviceName);
		sb.append("\",\"deviceSoftwareVersion\":\"").append(
				this.deviceSoftwareVersion);
		sb.append("\",\"line1Number\":\"").append(this.line1Number);
		sb.append("\",\"imei\":\"").append(this.imei);
		sb.append("\",\"networkType\":\"").append(this.networkType);
		sb.append("\",\"operatorName\":\"").append(this.operatorName);
		sb.append("\",\"networkCountryIso\":\"").append(
				this.networkCountryIso);
		sb.append("\",\"phoneType\":\"").append(this.phoneType).append("\",");
		sb.append("\"isWifi\":\"").append(this.isWifi);
		sb.append("\"}");
		return sb.toString();
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceSoftwareVersion() {
		return deviceSoftwareVersion;
	}

	public String getLine1Number() {
		return line1Number;
	}

	public String getImei() {
		return imei;
	}

	public String getNetworkType() {
		return networkType;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public String getNetworkCountryIso() {
		return networkCountryIso;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceSoftwareVersion(String deviceSoftwareVersion) {
		this.deviceSoftwareVersion = deviceSoftwareVersion;
	}

	public void setLine1Number(String line1Number) {
		this.line1Number = line1Number;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	public void setNetworkCountryIso(String networkCountryIso) {
		this.networkCountryIso = networkCountryIso;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	public String getIsWifi() {
		return isWifi;
	}

	public void setIsWifi(String isWifi) {
		this.isWifi = isWifi;
	}

	/**
	 * The array contents are whatever InstallSoftInfo.getAppInfoArray builds for this context.
	 */
	public static JSONArray buildAppInfos(Context context) {
		InstallSoftInfo installSoftInfo = new InstallSoftInfo(context);
		JSONArray appinfos = installSoftInfo.getAppInfoArray();
		return appinfos;
	}
}
