/*
 * Lists integer return codes. 100 and 101 mark an unknown phone number or device code, and
 * BaseAsyncTask reacts to 101 by clearing the stored identity. The 1000s name protocol, parse,
 * I/O, network, timeout and empty-URI failures.
 */
package com.cyvonia.ssc.android.phone.base.common;

public class RetCode {
	public static final int UNKNOWN_PHONE_NUMBER = 100;
	public static final int UNKNOWN_DEVICE_CODE = 101;
	
	public static final int CLIENT_PROTOCOL_ERR = 1001;
	public static final int JSON_PARSE_ERR = 1002;
	public static final int IOEXCEPTION = 1003;
	public static final int NO_NETWORK = 1004;
	public static final int NO_RESPONSE = 1005;
	public static final int NO_EXPLANATION = 1007;
	public static final int NO_RETCODE = 1008;
	public static final int OUT_OF_TIME_SOCKET =1009;
	public static final int OUT_OF_TIME = 1100;
	public static final int PARSE_ERR = 1101;
	public static final int URI_EMPTY_ERROR = 1102;

}
