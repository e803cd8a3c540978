/*
 * Builds download folders on external storage. getDownPathDir first asks isCanUseSD whether the
 * medium is mounted. It then joins the storage root, savePathRootDir and the segment passed in,
 * and creates any missing folders. It returns null when storage is not mounted or when any step
 * throws, so callers must check for null.
 */
package com.cyvonia.ssc.android.phone.utils.transfer;

import android.os.Environment;

import java.io.File;

public class FileUtils {

	/**
	 * Starts and ends with a separator so it fits between the storage root and a segment, e.g.
	 * root + "/sms_down/" + "abc".
	 */
	public static String savePathRootDir = File.separator
			+ "sms_down" + File.separator ;
	public static String smsDBDir = savePathRootDir + "sms_down";//文件库下载的目录;DB目录
	public static String videoDir = savePathRootDir + "kyqqfp_video";
	public static String fileDir = File.separator + "Downloads";//文件下载的文件根目录文件
	public static String DBDir = File.separator + "SMS_DB";//缓存DB文件根目录

	public static String getDownPathDir(String tent) {
		String pathDir = null;
		try {
			if (!isCanUseSD()) {
				pathDir = null;
				return pathDir;
			} else {
				File fileRoot = Environment.getExternalStorageDirectory();
				File dirFile = new File(fileRoot.getAbsolutePath() + savePathRootDir + tent);

				if (!dirFile.exists()) {
					dirFile.mkdirs();//创建该文件夹
				}

				pathDir = dirFile.getPath();
				return pathDir;
			}

		} catch (Exception e) {
			pathDir = null;
		}

		return pathDir;
	}




	public static boolean isCanUseSD() {
		boolean canUse;
		try {
			canUse = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
			canUse = false;
		}
		return canUse;
	}


}
