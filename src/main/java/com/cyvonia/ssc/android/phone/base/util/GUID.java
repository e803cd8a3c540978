/*
 * Returns a random UUID as 32 hex characters with the hyphens removed.
 */
package com.cyvonia.ssc.android.phone.base.util;

import java.util.UUID;

public class GUID {

	/** 随机生成的唯一标识 */
	public static String randomID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
