/*
 * Stores a device id in one file under a fixed folder on external storage and reads it back, tying
 * it to the current phone. saveBindConfigInSD writes the string built by buildConfigString, and
 * getConfigInfo reads the whole file back. getDeviceInfo and getDeviceID split that string into a
 * hash prefix and the device id. Reading and writing first require the storage state to be
 * MEDIA_MOUNTED. Each method that touches the file rebuilds the shared static path fields before
 * using them.
 */
package com.cyvonia.ssc.android.phone.home.util;

import android.content.Context;
import android.os.Environment;

import com.cyvonia.ssc.android.phone.base.util.AndroidDeviceInfo;
import com.cyvonia.ssc.android.phone.base.util.MD5;
import com.cyvonia.ssc.android.phone.base.util.MessyUtil;
import com.cyvonia.ssc.android.phone.base.util.SSCLog;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.home.exception.SDNotMntException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.util.EncodingUtils;

/**
 * 将设备id保存到SD卡上的配置文件中
 */
public class BindConfigInSD {

	private static final String savePath = "/jqssc/property/";

	private static final String CONFIG_FILE_NAME = "fire_after_read.cam";

	/**
	 * Only the length of this string's hash matters: it sets how many characters the device prefix
	 * and the trailing checksum take in the stored config.
	 */
	public static final String DEVICE_INFO = "deviceinfo";

	/**
	 * Both path fields are shared by all static methods and overwritten on each save, read or
	 * clear, so they reflect only the last call.
	 */
	private static File configSaveDir = null;

	private static File configSaveFile = null;

	public static void saveBindConfigInSD(String deviceid, Context context)
			throws IOException, FileNotFoundException, SDNotMntException {
		// Throws SDNotMntException rather than writing when external storage is not mounted.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			throw new SDNotMntException();
		}
		configSaveDir = new File(Environment.getExternalStorageDirectory(),
				savePath);
		configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
		if (!configSaveDir.exists()) {
			configSaveDir.mkdirs();
		}
		if (!configSaveFile.exists()) {
			configSaveFile.createNewFile();
		}
		// Opening the stream without append replaces earlier content, so the file holds exactly
		// one config string.
		FileOutputStream fos = new FileOutputStream(configSaveFile);
		try {
			// Encodes with the platform default charset, the same one getConfigInfo decodes with.
			fos.write(buildConfigString(deviceid, context).getBytes(
					Charset.defaultCharset().displayName()));
		} finally {
			fos.close();
		}
	}

	/**
	 * 选择是保存加密后的设备id，还是保存明文到SD卡
	 */
	public static String buildConfigString(String deviceid, Context context) {
		StringBuffer sbConfig = new StringBuffer();
		AndroidDeviceInfo info = AndroidDeviceInfo
				.getAndroidDeviceInfo(context);
		String imei = "noimei";
		// Falls back to the literal noimei when the IMEI is null or the device name is blank;
		// DeviceCodeUtil.getPhoneDeviceInfo applies the same rule, so its hash can match this
		// prefix.
		if (info.getImei() == null || info.getDeviceName().trim().length() == 0) {
			SSCLog.v("respone store 2 sd", "imei:" + "noimei");
		} else {
			imei = info.getImei();
			SSCLog.v("respone store 2 sd", "imei:" + info.getImei());
		}
		sbConfig.append(MD5.encode(imei));
		try {
			// Layout is hash(imei) + encrypted id + checksum. If encryption throws, the id is
			// stored as plain text behind a ? marker, which getDeviceID checks for.
			sbConfig.append(MessyUtil.encrypt(MD5.encode(imei), deviceid));
		} catch (Exception e) {
			sbConfig.append("?"+deviceid);
			e.printStackTrace();
		}
		// The checksum hashes everything appended so far.
		String verify = MD5.encode(sbConfig.toString());
		sbConfig.append(verify);
		return sbConfig.toString();
	}

	public static String getConfigInfo() throws FileNotFoundException,
			IOException, SDNotMntException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			throw new SDNotMntException();
		}
		configSaveDir = new File(Environment.getExternalStorageDirectory(),
				savePath);
		configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);

		FileInputStream fin = new FileInputStream(configSaveFile);
		try {
			// Sizes the buffer from available() and fills it with one read. A missing file
			// surfaces as FileNotFoundException from the stream constructor.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String configString = EncodingUtils.getString(buffer, Charset
					.defaultCharset().displayName());
			return configString;
		} finally {
			fin.close();
		}
	}

	/**
	 * 是否存在设备id
	 */
	public static boolean hasSaveConfig() {
		boolean flag = false;
		try {
			// Unmounted storage, a missing file and any read error all leave flag false; only
			// non-empty content gives true.
			String deviceInfo = BindConfigInSD.getConfigInfo();
			if (!StringUtil.isEmpty(deviceInfo)) {
				flag = true;
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SDNotMntException e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static String getDeviceInfo(String config)
			throws NullPointerException {
		// Blank input, and a config shorter than the prefix, both end as NullPointerException,
		// which callers catch.
		if (config == null || config.trim().length() == 0) {
			throw new NullPointerException();
		}
		// Assumes every MD5.encode result has this same length, so the prefix written by
		// buildConfigString is exactly the first length characters.
		int length = MD5.encode(DEVICE_INFO).length();
		try {
			String deviceinfo = config.substring(0, length);
			return deviceinfo;
		} catch (Exception e) {
			throw new NullPointerException();
		}
	}

	public static String getDeviceID(String config)
			throws NullPointerException {
		if (config == null || config.trim().length() == 0) {
			throw new NullPointerException();
		}
		int length = MD5.encode(DEVICE_INFO).length();
		try {
			// Drops the prefix; the rest is the id part plus the checksum, which is cut from the
			// end. With 32-character hashes, a 68-character config holding ?abc leaves 36
			// characters, and substring(1, 4) yields abc.
			String messyDeviceIdAndverify = config.substring(length);
			String deviceID;
			if(messyDeviceIdAndverify.startsWith("?")){
				deviceID = messyDeviceIdAndverify.substring(1, messyDeviceIdAndverify
						.length()
						- length);
			}else{
				// Otherwise the stored prefix serves as the decryption key, the same key
				// buildConfigString encrypted with.
				deviceID = MessyUtil.decrypt(getDeviceInfo(config),
						messyDeviceIdAndverify.substring(0,
								messyDeviceIdAndverify.length() - length));				
			}
			return deviceID;
		} catch (Exception e) {
			SSCLog.e("respone", e.toString());
			throw new NullPointerException();
		}

	}

	/**
	 * 递归删除文件夹
	 * 
	 * @param file
	 * @return 如果执行删除失败，则返回false，执行删除成功返回true
	 */
	private static boolean deleteFoder(File file) {
		if (!file.exists()) {
			return true;
		}

		if (file.isFile()) {
			return file.delete();
		} else if (file.isDirectory()) {
			// Children are deleted first so the folder itself can be removed. A child's failure is
			// not returned, but the folder's final delete then fails.
			File[] files = file.listFiles(); // 声明目录下所有的文件 files[];
			if (files != null) {
				for (int i = 0; i < files.length; i++) { // 遍历目录下所有的文件
					deleteFoder(files[i]); // 把每个文件 用这个方法进行迭代
				}
			}
		}
		boolean isSuccess = file.delete();
		if (!isSuccess) {
			return false;
		}
		return true;
	}

	/**
	 * 清除SD卡上保存的配置信息
	 */
	public static void clearBindConfigInSD() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return;
		}
		try {
			configSaveDir = new File(Environment.getExternalStorageDirectory(),
					savePath);
			configSaveFile = new File(configSaveDir.getPath(), CONFIG_FILE_NAME);
			// Only the config file is passed, so the folder stays. Any error here is swallowed.
			deleteFoder(configSaveFile);
		} catch (Throwable e) {
		}
	}
}
