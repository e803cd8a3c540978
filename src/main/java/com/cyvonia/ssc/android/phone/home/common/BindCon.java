/*
 * String constants naming a device id key, an identity preference key and a file name.
 */
package com.cyvonia.ssc.android.phone.home.common;

public class BindCon {
    public static final String DEVICE_ID = "device_id";
    public static final String SP_IDENTITY = "sp_identity";
    /* 标识码 */
    public static final String FILE_NAME = "kyqq.txt";
}
