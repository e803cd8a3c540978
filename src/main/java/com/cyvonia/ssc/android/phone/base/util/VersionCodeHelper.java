/*
 * Persists one version string under the key "version" in the private preferences file "common".
 * save overwrites it, and get reads it back or falls back to the caller's default.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class VersionCodeHelper {

	private SharedPreferences pref;
	public static final String PREF_DEFINE_LOCALIZATION = "common";
	public static final String versionCode = "version";

	public VersionCodeHelper(Context context) {
		pref = context.getSharedPreferences(PREF_DEFINE_LOCALIZATION,
				Context.MODE_PRIVATE);
	}

	public void save(String lang) {
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(versionCode, lang);
		// commit writes synchronously before returning.
		edit.commit();
	}

	/**
	 * 读取保存的版本号
	 * 
	 * @return 保存的版本号，未保存时返回默认值
	 */
	public String get(String defaultVersion) {
		String lang = pref.getString(versionCode, defaultVersion);
		return lang;
	}
}
