/*
 * Resolves a stable device code, keeping the raw value in the app's property store under
 * device_code_for_create and handing out only its MD5 hash. getDeviceCode tries the property store
 * first, then the external-storage config read through BindConfigInSD. It creates a new value only
 * when that config is absent or was written on another phone. Whichever value wins is written back
 * to the property store. getRomDeviceCode returns the raw stored value, and hasDeviceCode checks
 * either source.
 */
package com.cyvonia.ssc.android.phone.home.util;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.AndroidDeviceInfo;
import com.cyvonia.ssc.android.phone.base.util.GUID;
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.SSCLog;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.home.exception.SDNotMntException;

import java.io.FileNotFoundException;
import java.io.IOException;

public class DeviceCodeUtil {

	/**
	 * 得到设备id
	 * 1、判断rom中存不存在 
	 * 2、不存在, 判断SD卡上存不存在 
	 * 3、不存在, 随机产生一个设备id保存到rom
	 * 	  (判断读出的deviceinfo是否与当前手机匹配， 匹配：读出SD卡上的设备id；不匹配：重新生成)
	 * @return 经过MD5加密的设备id
	 */
	public static String getDeviceCode() {
		String deviceCode = null;
		PropertiesConfig p = new PropertiesConfig();
		String deviceCodeRom = p.loadConfig(SSCApp.getInstance()).getProperty(
				"device_code_for_create");// 里面存放的是未经过加密算法的明文，加密MD5直接在返回时添加
		if (StringUtil.isEmpty(deviceCodeRom)) {
			String deviceinfoSD = null;
			String confSD = null;
			String deviceidSD = null;
			try {
				// A read or parse failure leaves the later variables null. If getDeviceID throws
				// after getDeviceInfo succeeded, deviceidSD stays null and a new code is created.
				confSD = BindConfigInSD.getConfigInfo();
				deviceinfoSD = BindConfigInSD.getDeviceInfo(confSD);
				deviceidSD = BindConfigInSD.getDeviceID(confSD);
			} catch (FileNotFoundException e) {
				SSCLog.e("respone", e.toString());
				e.printStackTrace();
			} catch (IOException e) {
				SSCLog.e("respone", e.toString());
				e.printStackTrace();
			} catch (SDNotMntException e) {
				SSCLog.e("respone", e.toString());
				e.printStackTrace();
			} catch (NullPointerException e) {
				SSCLog.e("respone", e.toString());
				e.printStackTrace();
			}
			if (StringUtil.isEmpty(confSD) || StringUtil.isEmpty(deviceinfoSD)
					|| StringUtil.isEmpty(deviceidSD)
					|| !getPhoneDeviceInfo().equals(deviceinfoSD)) {
				// 没有保存过设备id或者设备发生过变化
				deviceCode = GUID.randomID().toString()
						+ System.currentTimeMillis();
				p.saveProperty(SSCApp.getInstance(),
						"device_code_for_create", deviceCode);
				deviceCode = MD5.encode(deviceCode);
			} else {
				// ROM中没有设备id，但SD卡中读出的设备信息与当前手机匹配，则立即存入到ROM中，继续运行程序
				p.saveProperty(SSCApp.getInstance(),
						"device_code_for_create", deviceidSD);
				deviceCode = MD5.encode(deviceidSD);
			}
		} else {
			deviceCode = MD5.encode(deviceCodeRom);
		}
		return deviceCode;
	}

	/**
	 * Rebuilds the same hashed prefix that buildConfigString writes, so equality with the stored
	 * prefix means the config came from this phone.
	 */
	private static String getPhoneDeviceInfo() {
		AndroidDeviceInfo info = AndroidDeviceInfo
				.getAndroidDeviceInfo(SSCApp.getInstance());
		StringBuffer sb = new StringBuffer();
		if (info.getImei() == null || info.getDeviceName().trim().length() == 0) {
			sb.append("noimei");
		} else {
			sb.append(info.getImei());
		}
		return MD5.encode(sb.toString());
	}

	/**
	 * 得到rom中的设备id，如果Rom中的手机id不存在，不去sd卡再去读取
	 * @return 未经过加密的设备id
	 */
	public static String getRomDeviceCode() {
		String deviceCode = null;
		PropertiesConfig p = new PropertiesConfig();
		String deviceCodeRom = p.loadConfig(SSCApp.getInstance()).getProperty(
				"device_code_for_create");// 里面存放的是未经过加密算法的明文
		deviceCode = deviceCodeRom;
		return deviceCode;
	}

	/**
	 * 通过读取本地保存ROM或者SD卡的配置信息，推断程序是否已经被使用过
	 */
	public static boolean hasDeviceCode() {
		// Does not check that the external config belongs to this phone; any non-empty file
		// counts.
		return !StringUtil.isEmpty(getRomDeviceCode())
				|| BindConfigInSD.hasSaveConfig();
	}
}
