/*
 * Collects the string keys under which the app stores its request identity and URL, device code,
 * cookie, per-user configuration flags and last-used tenant. Only the key names are defined here,
 * not the stored values.
 */
package com.cyvonia.ssc.android.phone.base.common;

public class ConfigConsts {
	/* serviceurl */
	public static final String REQESTURL_IDENTITY = "s_identity";
	public static final String REQESTURL_URL = "s_url";

	
	/* 设备号 */
	public static final String DEVICE_CODE_FOR_CREATE = "device_code_for_create";
	/*cookie*/
	public static final String COOKIE = "cookie";
	
	/**
	 * 配置
	 */
	public static final String CONFIG_ISAUDITSMS = "config_isauditsms";
	/**
	 * Each CONFIG_ key is its constant name in lowercase, so new entries that follow the same form
	 * stay distinct from one another.
	 */
	public static final String CONFIG_ISSENDSMS = "config_issendsms";
	public static final String CONFIG_MSGDELAYED = "config_msgdelayed";
	public static final String CONFIG_HEADCOLOR = "config_headcolor";
	public static final String CONFIG_DEPTID = "config_deptid";
	public static final String CONFIG_TENANTNAME  = "config_tenantname";
	public static final String CONFIG_STAFFNAME  = "config_staffname";
	public static final String CONFIG_ISADMINISTATOR  = "config_isadministator";
	public static final String CONFIG_ISMANAGERDEPT  = "config_ismanagerdept";
	
	/** 上次使用的账套 */
	public static final String LAST_TENANT = "last_tenant";

}
