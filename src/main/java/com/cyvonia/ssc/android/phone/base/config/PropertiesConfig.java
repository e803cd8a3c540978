/*
 * Reads and writes a properties file in the app's private files directory under BindCon.FILE_NAME.
 * Both methods share one static lock, so a save's load, change and store happen as one step; Java
 * locks are reentrant, which lets saveProperty call loadConfig while holding it.
 */
package com.cyvonia.ssc.android.phone.base.config;

import android.content.Context;

import com.cyvonia.ssc.android.phone.home.common.BindCon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * 保存在手机内部存储(ROM)里的配置文件
 */
public class PropertiesConfig {

	private static final Object LOCK = new Object();

	/**
	 * 读取配置，文件不存在或读取失败时返回空的 Properties
	 */
	public Properties loadConfig(Context context) {
		Properties properties = new Properties();
		synchronized (LOCK) {
			File file = new File(context.getFilesDir(), BindCon.FILE_NAME);
			if (file.exists()) {
				FileInputStream in = null;
				try {
					in = new FileInputStream(file);
					properties.load(in);
				} catch (IOException e) {
					// Read errors are only logged, and whatever was loaded before the error is
					// returned.
					e.printStackTrace();
				} finally {
					close(in);
				}
			}
		}
		return properties;
	}

	/**
	 * 保存一项配置，value 为 null 时删除该项
	 */
	public void saveProperty(Context context, String key, String value) {
		synchronized (LOCK) {
			Properties properties = loadConfig(context);
			if (value == null) {
				properties.remove(key);
			} else {
				properties.setProperty(key, value);
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(context.getFilesDir(), BindCon.FILE_NAME));
				// store rewrites the whole file, so every save writes all loaded keys, not only
				// the changed one.
				properties.store(out, null);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				close(out);
			}
		}
	}

	private static void close(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
