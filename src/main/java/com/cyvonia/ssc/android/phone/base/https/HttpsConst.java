/*
 * Holds the keystore and truststore file name and passwords, plus the https scheme name and its
 * default port 443. Both stores use the same file name.
 */
package com.cyvonia.ssc.android.phone.base.https;

public class HttpsConst {
	public static final String KEYSTORE_NAME = "dakahrhttps.bks";
	
	public static final String TRUSTSTORE_NAME = "dakahrhttps.bks";
	
	public static final String KEYSTORE_PASSWORD = "YOUR_KEYSTORE_PASSWORD";

	public static final String TRUSTSTORE_PASSWORD = "YOUR_TRUSTSTORE_PASSWORD";
	
	public static final String HTTPS = "https";
	
	public static final int HTTPS_PORT = 443;
}
