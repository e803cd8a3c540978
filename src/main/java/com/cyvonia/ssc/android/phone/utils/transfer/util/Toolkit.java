/*
 * Download helpers: a static record directory under the app's files dir, an MD5 hex digest, and a
 * stream drain that can be stopped. createDownRecorderFile must run before getDownDir returns
 * anything. The start flag belongs to each instance and is volatile, so setStart(false) from
 * another thread ends that instance's read loop before its next read.
 */
package com.cyvonia.ssc.android.phone.utils.transfer.util;

import android.content.Context;

import com.cyvonia.ssc.android.phone.utils.transfer.bean.MyInputStream;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 下载工具：记录文件目录、MD5、读取输入流
 */
public class Toolkit {
	private static File downDir; //下载记录目录
	private volatile boolean start = true;

	public static String calMd5sumString(byte[] bytes) throws NoSuchAlgorithmException {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking with 0xFF treats each byte as 0 to 255, so every byte yields exactly two
			// lowercase hex digits (0x0A gives "0a") and the 16-byte digest becomes 32 characters.
			sb.append(String.format("%02x", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 下载记录目录，未创建时为 null
	 */
	public static File getDownDir() {
		// Also null if the directory was deleted after it was created.
		return downDir != null && downDir.exists() ? downDir : null;
	}

	public static void createDownRecorderFile(Context context) {
		File dir = new File(context.getFilesDir(), "down_record");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// Set even if mkdirs failed; getDownDir then returns null through its exists check.
		downDir = dir;
	}

	/**
	 * 读完输入流（MyInputStream 边读边写文件），返回本次读取的字节数；setStart(false) 时中止
	 */
	public int getBytesFromIS(MyInputStream in) throws IOException {
		byte[] buffer = new byte[8192];
		int total = 0;
		int len;
		// The flag is checked before each read, so a stop takes effect after the current read
		// returns. The count then covers only what was read so far.
		while (start && (len = in.read(buffer, 0, buffer.length)) != -1) {
			total += len;
		}
		return total;
	}

	public void setStart(boolean start) {
		this.start = start;
	}
}
