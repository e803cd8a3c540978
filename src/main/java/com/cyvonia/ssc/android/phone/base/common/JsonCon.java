/*
 * Names the JSON field keys the client uses in requests and responses, grouped by feature:
 * configuration and paging, device and crash data, tenant queries, event queries, feedback, app
 * upgrade, and tenant display settings. Only the key strings live here.
 */
package com.cyvonia.ssc.android.phone.base.common;

public class JsonCon {
	
	public static final String JK_CONFIG = "config";
	public static final String JK_WAITINGSEND = "waitingsend";
	public static final String JK_SRVSEND = "srvsend";
	public static final String JK_SRVRECV = "srvrecv";
	public static final String JK_DEPTID = "deptid";
	public static final String JK_MSGDELAYED = "msgdelayed";
	public static final String JK_HEADCOLOR = "headcolor";
	public static final String JK_LIST = "list";
	public static final String JK_FIXEDMSG = "fixedmsg";
	/**
	 * The key is offset without an underscore, even though the constant is spelled JK_OFF_SET.
	 */
	public static final String JK_OFF_SET = "offset";
	public static final String JK_LIMIT = "limit";
	public static final String JK_HOST = "host";
	/*手机信息*/
	public static final String JK_UPLOADCRASH = "uploadcrash";
	public static final String JK_CRASHNAME = "crashname";
	public static final String JK_USERAPP = "userapp";
	public static final String JK_MOBILEOS = "mobileos";
	public static final String JK_CHANGELIST = "changelist";
	/*查询租户*/
	public static final String JK_PACKAGE = "package";
	public static final String JK_TENANTLIST = "tenantlist";
	public static final String JK_TENANTID = "tenantid";
	public static final String JK_AUDIT = "audit";
	public static final String JK_CLTSEND = "cltsend";
	/*查询事件*/
	public static final String JK_CONTENT = "content";
	public static final String JK_CURRENTDATE = "currentdate";
	public static final String JK_NAME = "name";
	public static final String JK_PHONE = "phone";
	public static final String JK_RETCODE = "retcode";
	public static final String JK_STAFF = "staff";
	public static final String JK_STAFFID = "staffid";
	public static final String JK_TYPE = "type";
	/*反馈*/
	public static final String JK_SEND = "send";
	/*app升级*/
    public static final String JK_EXPLANATION = "explanation";
    /**
     * JK_APPNAME uses the same key as JK_NAME, and JK_FEEDCONTENT the same key as JK_CONTENT. Both
     * constants of a pair therefore read or write one and the same field when used on the same
     * object.
     */
    public static final String JK_APPNAME = "name";
    public static final String JK_APPVERSION = "version";
    public static final String JK_APPVERCODE = "versioncode";
    public static final String JK_UPDATE = "update";
    public static final String JK_APPINFOS = "appinfos";
    public static final String JK_DEVICEINFO = "deviceinfo";
    /*意见反馈*/
    public static final String JK_FEEDCONTENT = "content";
    /**
     * Despite its constant name, this maps to the key feedbackid, not to a path.
     */
    public static final String JK_SERVERPATH = "feedbackid";
    /*账套信息*/
    public static final String JK_INST = "inst";
    public static final String JK_HIDETENANTFIELDS = "hidetenantfields";
}
