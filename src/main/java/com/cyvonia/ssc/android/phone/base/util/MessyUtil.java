/*
 * Encrypts text to a lowercase hex string and back with AES. The key is the 16-byte MD5 of the key
 * string, so a key string of any length gives an AES-128 key, and both directions must be given
 * the same key string.
 */
package com.cyvonia.ssc.android.phone.base.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 用 key 对文本做 AES 加密/解密，密文为十六进制串
 */
public class MessyUtil {

	public static String encrypt(String key, String plain) throws Exception {
		return MD5.toHex(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes("UTF-8")));
	}

	public static String decrypt(String key, String cipherText) throws Exception {
		// Parses two hex digits per byte. An odd trailing character is dropped, and a pair that is
		// not hex throws NumberFormatException.
		byte[] data = new byte[cipherText.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(cipherText.substring(i * 2, i * 2 + 2), 16);
		}
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(MD5.digest(key.getBytes("UTF-8")), "AES"));
		return cipher;
	}
}
