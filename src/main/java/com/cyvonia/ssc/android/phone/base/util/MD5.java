/*
 * Hashes text encoded as UTF-8 with MessageDigest. digest and toHex are package-visible so that
 * MessyUtil can reuse them for its key and its ciphertext.
 */
package com.cyvonia.ssc.android.phone.base.util;

import java.security.MessageDigest;

/**
 * MD5 摘要，返回32位小写十六进制串
 */
public class MD5 {

	public static String encode(String str) {
		try {
			return toHex(digest(str.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	static byte[] digest(byte[] data) throws Exception {
		return MessageDigest.getInstance("MD5").digest(data);
	}

	static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff stops a negative byte from sign-extending, so each byte gives
			// exactly two digits; for example, -1 gives ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
