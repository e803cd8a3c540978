/*
 * Constants shared between requests, responses and screens: JSON field names, return codes and
 * enumerated values. SplashActivity reads the tenant list under TENANTLIST and compares a failed
 * forward's arg1 with RET_CODE_NEED_BIND.
 */
package com.cyvonia.ssc.android.phone.home.common;

public class BindJSONCon {

    public static final int RET_CODE_PHONE_NUMBER_NOT_EXIT = 100;
    /**
     * Return code that makes SplashActivity open the binding screen instead of an error dialog.
     */
    public static final int RET_CODE_NEED_BIND = 101;

    // 没有角色
    public static final int RET_CODE_NO_ROLE = 105;

    // 角色权限更换，需要刷新主页功能列表
    public static final int RET_CODE_NEED_REFRESH_FUCTION = 106;

    /**
     * JSON key whose value is compared with the RET_CODE_ constants above.
     */
    public static final String RET_CODE = "retcode";

    /* 标识码 */
    public static final String DEVICE_ID = "deviceid";// 使用的标示码

    /**
     * Keys for the device's IMEI, model and hardware.
     */
    public static final String IMEI = "imei";
    public static final String MODEL = "model";
    public static final String HARDWARE = "hardware";

    // 非必须返回
    public static final String USER_ID = "userid";
    public static final String MANUFACTURE = "manufacture";
    public static final String NAME = "name";
    public static final String ROLE = "role";
    public static final String PHONE_OS = "phoneos";
    public static final String CELLPHONE = "cellphone";

    public static final String PERMISSION = "permission";
    /**
     * Values for the permission field.
     */
    public static final int PERMISSION_SENDSMS = 0;
    public static final int PERMISSION_AUDITSMS = 1;
    public static final int PERMISSION_ADMINISTRATOR = 2;
    public static final int PERMISSION_MANAGERDEPT=3;
    /* 手机系统类型 */
    public static final int PHONE_OS_ANDROID = 1;

    // 日志内容
    public static final String CONTENT = "content";

    // 文件id
    public static final String FILE_ID = "fileid";

    public static final String SELECT_FAMILY = "selectfamily";

    public static final String SELECT_FAMILY_NUM = "selectfamilynum";

    // 短信主界面
    public static final String TOKEN = "token";

    // 主页
    public static final String LINK_ADDRESS = "linkaddress";

    // 版本更新
    public static final String IMMEDIATE = "immediate";
    /**
     * Values for the immediate field, numbered 0 to 2.
     */
    public static final int IMMEDIATE_FORCE = 0;
    public static final int IMMEDIATE_LATER = 1;
    public static final int IMMEDIATE_NO = 2;

    // 辅助功能

    public static final String DISPLAY_MODEL = "displaymodel";
    /**
     * Values for the displaymodel field.
     */
    public static final int DISPLAY_MODEL_STRETCH = 0;
    public static final int DISPLAY_MODEL_ZOOM = 1;
    
    public static final String BACKGROUND="background";
    
    public static final String VERIFY_CODE = "verifycode";
    
    public static final String VERIFY_CONTENT = "verifycontent";
    
    public static final String ENABLE_TIME = "enabletime";
    
    //短信消息状态（待发送，待审批）
    public static final int MSG_LSIT_WAIT_APPROVE = 0;
    public static final int MSG_LSIT_HAS_APPROVE = 1;
    public static final int MSG_LSIT_HAS_SEND = 2;
    public static final int MSG_LSIT_WAIT_MODIFY = 3;
	
	//短信待审批（待审核，待修改）
    public static final int MSG_LSIT_WAIT_SEND = 0;
    /**
     * This shares the value 1 with MSG_LSIT_HAS_APPROVE, and WAIT_SEND above shares 0 with
     * WAIT_APPROVE, so a status value only has meaning within its own group.
     */
    public static final int MSG_LSIT_WAIT_AUDIT = 1;
 
    // 租户列表
    public static final String TENANTLIST = "tenantlist";
    /**
     * Key names for a tenant's id and name.
     */
    public static final String TENANTID = "tenantid";
    public static final String TENANTNAME = "tenantname";

    /* 以下为version 值 */
    public static final String VERSION = "version";
    public static final String VERSION_NO = "versionno";
    public static final String UPDATE_URL = "updateurl";
    public static final String DES = "des";
    public static final String VERSION_NAME = "versionname";
    public static final String VERSION_CODE = "versioncode";

    /* 以下为logup回调关键字符串 */
    public static final String SYS_VERSION = "sysversion";
    public static final String HOME_PIC_LIST = "homepiclist";
    // 拉包
    public static final String DEVICE_INFO = "deviceinfo";
    public static final String BRAND = "brand";
    public static final String APPINFOS = "appinfos";
    // logup接口
    public static final String EXPLANATION = "explanation";
    // 服务接口
    public static final String SERVICECALL = "servicecall";
    public static final String FUNCTION = "function";

}
