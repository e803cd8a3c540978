package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {
	private static SharedPreferences settings;
	private static final String SHARE_FILES = "FP_FILES";
	/**
	 * 存取令牌值 Key
	 */
	public static final String SHARE_TOKEN = "token";

	public SharedPrefsUtils(Context context) {
		// settings is static. Each new instance reassigns it, and all instances read and write the
		// same FP_FILES file.
		settings = context.getSharedPreferences(SHARE_FILES,
				Context.MODE_PRIVATE);
	}

	/**
	 * 判断是否包含指定的Key的值
	 * @param key
	 * @return 是否包含
	 */
	public boolean containsKey(String key) {
		return settings.contains(key);
	}

	/**
	 * 根据 Key 取值
	 * @param key
	 * @return 对应的值，不存在时为空串
	 */
	public String getValuesByKey(String key) {
		String result = settings.getString(key, "");
		return result;
	}

	/**
	 * 按键值对 存值
	 * @param key
	 * @param values
	 */
	public void saveValues(String key, String values) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, values);
		// commit writes synchronously on the calling thread; its result is ignored here.
		editor.commit();
	}
	
	/**
	 * 清空SharePref缓存数据。
	 * @return 是否提交成功
	 */
	public boolean clearAllSharePres() {
		boolean isSuccess =false;
		SharedPreferences.Editor editor = settings.edit();
		 editor.clear();
		 // This removes every key in FP_FILES, including the token.
		 isSuccess = editor.commit();
		return isSuccess;
	}
}
