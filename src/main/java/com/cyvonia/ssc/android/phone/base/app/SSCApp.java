/*
 * Sets up process-wide state for the app and shares it through a static instance that onCreate
 * assigns, after starting crash reporting and the Weex engine with four registered modules and a
 * receiver for the "click_notice" broadcast. Most user settings are kept twice: a setter writes a
 * public field and a key in the properties config, while the matching getter reads only the config
 * and falls back to a default. Address-book data for a tenant is loaded lazily from SQLite into
 * shared maps, each load guarded by synchronizing on the map itself. Database helpers are cached
 * per tenant key, and reset clears these caches and closes the cached staff database.
 */
package com.cyvonia.ssc.android.phone.base.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.DisplayMetrics;

import com.cyvonia.ssc.android.phone.R;
import com.cyvonia.ssc.android.phone.account.model.DealTypeModel;
import com.cyvonia.ssc.android.phone.account.util.AccountModule;
import com.cyvonia.ssc.android.phone.account.util.WeexImageAdapter;
import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.GroupMember;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.db.DeptInfoDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.db.GroupInfoDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.db.GroupMemberDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.db.StaffInfoDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.db.VersionDbHelper;
import com.cyvonia.ssc.android.phone.addressbook.task.DelDeptListTask;
import com.cyvonia.ssc.android.phone.addressbook.task.DelStaffListTask;
import com.cyvonia.ssc.android.phone.addressbook.task.SetDeptListTask;
import com.cyvonia.ssc.android.phone.base.asynctask.AsyncTask;
import com.cyvonia.ssc.android.phone.base.config.PropertiesConfig;
import com.cyvonia.ssc.android.phone.base.util.Helper;
import com.cyvonia.ssc.android.phone.base.util.LayoutProportion;
import com.cyvonia.ssc.android.phone.base.util.ReqUrl;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;
import com.cyvonia.ssc.android.phone.home.exception.ConfigException;
import com.cyvonia.ssc.android.phone.home.util.WeexRegisterCompanyModule;
import com.cyvonia.ssc.android.phone.home.util.WeexRegisterPhoneModule;
import com.cyvonia.ssc.android.phone.home.util.WeexSelectRegisterModule;
import com.cyvonia.ssc.android.phone.utils.choosemember.bean.FilterBean;
import com.cyvonia.ssc.android.phone.utils.transfer.FileUtils;
import com.cyvonia.ssc.android.phone.utils.transfer.util.DownFileRunnableControl;
import com.taobao.weex.InitConfig;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXException;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class SSCApp extends Application {
	/**
	 * Nine color resource ids, public and static so callers index into them directly; valid
	 * indexes are 0 to 8.
	 */
	public static int[] osFaceImg = new int[] { R.color.header1,
			R.color.header2, R.color.header3, R.color.header4, R.color.header5,
			R.color.header6, R.color.header7, R.color.header8, R.color.header9 };
	/**
	 * Static and filled lazily by getSelfId from the "selfid" config key when empty.
	 */
	public static String selfId = null;
	/**
	 * Static; getTenant prefers this when non-empty and otherwise reads "last_tenant" from config,
	 * but getDepts passes this field as it stands.
	 */
	public static String tenant = null;
	/**
	 * Joined after FileUtils.getDownPathDir(tenant) and File.separator in getStaffMap to locate
	 * the staff SQLite file.
	 */
	public static final String dbName = "staff.db";
	public static final String zipName = "staff.zip";
	
	public long deltaTime=0;
	public HashMap<String, String> privacyStaffMap;
	public HashMap<String, String> hidefieldMap;
	/**
	 * Assigned in onCreate, so getInstance returns null to any caller that runs before onCreate.
	 */
	private static SSCApp mApplication;
	/**
	 * Starts false and picks the scheme getServerIP returns.
	 */
	private boolean isRequestBySSLClient = false;
	/**
	 * Set true by NoticeClickReceiver; nothing in this class sets it back to false.
	 */
	private boolean isClickNotice = false;

	@Override
	public void onCreate() {
		super.onCreate();
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

		// Assigned before the receiver and Weex setup below.
		mApplication = this;
		// The receiver is registered on the application for the life of the process; its only
		// effect is to set isClickNotice.
		IntentFilter clickNoticeFilter = new IntentFilter("click_notice");
		registerReceiver(new NoticeClickReceiver(), clickNoticeFilter);

		
        // The engine is initialized with the image adapter before any module is registered.
        WXSDKEngine.initialize(this, new InitConfig.Builder().setImgAdapter(new WeexImageAdapter()).build());
		// All four registrations share one try block, so a WXException from one skips the rest;
		// the error is only printed.
		try {
			WXSDKEngine.registerModule("AccountModule", AccountModule.class);
			WXSDKEngine.registerModule("WeexRegisterPhoneModule", WeexRegisterPhoneModule.class);
			WXSDKEngine.registerModule("WeexRegisterCompanyModule", WeexRegisterCompanyModule.class);
			WXSDKEngine.registerModule("WeexSelectRegisterModule", WeexSelectRegisterModule.class);
		} catch (WXException e) {
			e.printStackTrace();
		}
	}

	public boolean isRequestBySSLClient() {
		return isRequestBySSLClient;
	}

	/**
	 * Synchronized on the class; returns whatever onCreate stored, or null before it runs.
	 */
	public static synchronized SSCApp getInstance() {
		return mApplication;
	}

	public boolean getIsClickNotice() {
		return isClickNotice;
	}

	/**
	 * Holds only a scheme prefix, not a host.
	 */
	private static final String DEFAULT_IP = "http://";

	public String getServerIP() {
		String ip = DEFAULT_IP;
		if (isRequestBySSLClient) {
			ip = ip.replace(DEFAULT_IP, "https://");
		} else {
			ip = ip.replace("https://", DEFAULT_IP);
		}
		return ip;
	}

	/**
	 * Built lazily by getReqUrl; setRequestUrlInConfig and getRequestUrlInConfig dereference it,
	 * so getReqUrl must run first.
	 */
	private ReqUrl reqUrl;
	private String pushId = null;

	/**
	 * The first call constructs ReqUrl and loads "s_url" and "s_identity" into it; a
	 * ConfigException is only printed, and the partly configured object stays cached, so later
	 * calls return it without loading again.
	 */
	public ReqUrl getReqUrl() {
		if (reqUrl == null) {
			reqUrl = new ReqUrl(this);
			try {
				getRequestUrlInConfig();
			} catch (ConfigException e) {
				e.printStackTrace();
			}
		}

		return reqUrl;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	/**
	 * Saves the static ReqUrl.instUrl under "s_url" and the current identity under "s_identity";
	 * reqUrl must already be non-null.
	 */
	public void setRequestUrlInConfig() {
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "s_url",
				ReqUrl.instUrl);
		config.saveProperty(getApplicationContext(), "s_identity",
				reqUrl.getIdentity());
	}

	/**
	 * If "s_url" is absent, ReqUrl.instUrl keeps its value; if present but empty, this throws
	 * before identity is read. It returns reqUrl only when "s_identity" is non-empty; otherwise it
	 * throws, even though instUrl may already have been updated.
	 */
	public ReqUrl getRequestUrlInConfig() throws ConfigException {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("s_url")) {
			String url = property.getProperty("s_url");
			if (!StringUtil.isEmpty(url)) {
				ReqUrl.instUrl = url;
			} else {
				throw new ConfigException();
			}
		}

		if (property.containsKey("s_identity")) {
			String identity = property.getProperty("s_identity");
			if (!StringUtil.isEmpty(identity)) {
				reqUrl.setOnlyIdentity(identity);
				return reqUrl;
			}
		}

		throw new ConfigException();
	}
	
	/**
	 * Updates the field and the "config_tenantname" key; the getter below reads only the key.
	 */
	public void setTenantnameInConfigAndApp(String tenantname) {
		this.tenantname = tenantname;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_tenantname",
				tenantname);
	}

	/**
	 * Reads the config on every call and ignores the tenantname field; returns "" when the key is
	 * missing or empty.
	 */
	public String getTenantnameInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_tenantname")) {
			String value = property.getProperty("config_tenantname");
			if (!StringUtil.isEmpty(value)) {
				return value;
			}
		}
		return "";
	}
	
	/**
	 * Same two-place write as the tenant name, under "config_staffname".
	 */
	public void setStaffnameConfigAndApp(String staffname) {
		this.staffname = staffname;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_staffname",
				staffname);
	}

	public String getStaffnameInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_staffname")) {
			String value = property.getProperty("config_staffname");
			if (!StringUtil.isEmpty(value)) {
				return value;
			}
		}
		return "";
	}
	
	/**
	 * Same two-place write, under "config_deptid"; its getter likewise returns "" when the key is
	 * missing or empty.
	 */
	public void setDeptidConfigAndApp(String deptid) {
		this.deptid = deptid;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_deptid",
				deptid);
	}

	public String getDeptidInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_deptid")) {
			String value = property.getProperty("config_deptid");
			if (!StringUtil.isEmpty(value)) {
				return value;
			}
		}
		return "";
	}
	
	/**
	 * Stored in config as the decimal text of the long.
	 */
	public void setMsgdelayedConfigAndApp(long msgdelayed) {
		this.msgdelayed = msgdelayed;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_msgdelayed",
				String.valueOf(msgdelayed));
	}

	/**
	 * Returns 30 when the key is missing or empty, and also when parsing fails: for "abc",
	 * Long.valueOf throws, the catch leaves the initial 30, and 30 is returned.
	 */
	public long getMsgdelayedInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_msgdelayed")) {
			String value = property.getProperty("config_msgdelayed");
			if (!StringUtil.isEmpty(value)) {
				long msgdelayed = 30l;
				try {
					msgdelayed = Long.valueOf(value);
				} catch (Throwable t) {}
				
				return msgdelayed;
			}
		}
		return 30l;
	}
	
	public void setHeadcolorConfigAndApp(int headcolor) {
		this.headcolor = headcolor;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_headcolor",
				String.valueOf(headcolor));
	}

	/**
	 * Returns 0 when the key is missing, empty or not an integer; a stored "5" returns 5.
	 */
	public int getHeadcolorInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_headcolor")) {
			String value = property.getProperty("config_headcolor");
			if (!StringUtil.isEmpty(value)) {
				int headcolor = 0;
				try {
					headcolor = Integer.valueOf(value);
				} catch (Throwable t) {}
				return headcolor;
			}
		}
		return 0;
	}

	public void setIsSendSmsInConfigAndApp(boolean isSendSms) {
		this.isSendSms = isSendSms;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_issendsms",
				String.valueOf(isSendSms));
	}

	/**
	 * Missing or empty gives true, but Boolean.valueOf never throws and gives true only for "true"
	 * ignoring case, so a stored "yes" gives false.
	 */
	public boolean getIsSendSmsInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_issendsms")) {
			String value = property.getProperty("config_issendsms");
			if (!StringUtil.isEmpty(value)) {
				boolean isSendSms = true;
				try {
					isSendSms = Boolean.valueOf(value);
				} catch (Throwable t) {}
				
				return isSendSms;
			}
		}
		return true;
	}
	
	public void setIsAuditSmsInConfigAndApp(boolean isAuditSms) {
		this.isAuditSms = isAuditSms;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_isauditsms",
				String.valueOf(isAuditSms));
	}

	/**
	 * Same rules as getIsSendSmsInConfigAndApp, under "config_isauditsms".
	 */
	public boolean getIsAuditSmsInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_isauditsms")) {
			String value = property.getProperty("config_isauditsms");
			if (!StringUtil.isEmpty(value)) {
				boolean isAuditSms = true;
				try {
					isAuditSms = Boolean.valueOf(value);
				} catch (Throwable t) {}
				
				return isAuditSms;
			}
		}
		return true;
	}
	
	public void setIsAdministatorInConfigAndApp(boolean administator) {
		this.isAdministator = administator;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_isadministator",
				String.valueOf(administator));
	}

	/**
	 * Same rules, under "config_isadministator": true when missing or empty, otherwise true only
	 * for "true" ignoring case.
	 */
	public boolean getIsAdministatorInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_isadministator")) {
			String value = property.getProperty("config_isadministator");
			if (!StringUtil.isEmpty(value)) {
				boolean isAuditSms = true;
				try {
					isAuditSms = Boolean.valueOf(value);
				} catch (Throwable t) {}
				
				return isAuditSms;
			}
		}
		return true;
	}
	
	public void setIsManagerDeptInConfigAndApp(boolean isDept) {
		this.isManagerDept = isDept;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(), "config_ismanagerdept",
				String.valueOf(isDept));
	}

	/**
	 * Same rules, under "config_ismanagerdept".
	 */
	public boolean getIsManagerDeptInConfigAndApp() {
		PropertiesConfig config = new PropertiesConfig();
		Properties property = config.loadConfig(this);
		if (property.containsKey("config_ismanagerdept")) {
			String value = property.getProperty("config_ismanagerdept");
			if (!StringUtil.isEmpty(value)) {
				boolean isAuditSms = true;
				try {
					isAuditSms = Boolean.valueOf(value);
				} catch (Throwable t) {}
				
				return isAuditSms;
			}
		}
		return true;
	}

	/**
	 * Field mirrors of the config flags; the constructor sets all four to true again.
	 */
	public boolean isSendSms=true;
	
	public boolean isAuditSms=true;
	
	public boolean isAdministator=true;
	public boolean isManagerDept=true;

	/**
	 * Static, so one measurement is shared by the process once computed.
	 */
	private static LayoutProportion proportion = null;

	/**
	 * The first call measures status bar height and display height and width in pixels and caches
	 * the result; later calls return the cached object even if the display metrics change.
	 */
	public LayoutProportion getProportion(){
		LayoutProportion temp;
		if (proportion != null) {
			temp = proportion;
		} else {
			int statusHeight = getStatusHeight();
			DisplayMetrics dm = getResources().getDisplayMetrics();
			proportion = new LayoutProportion(dm.heightPixels, dm.widthPixels, statusHeight);
			setProportion(proportion);
			temp = proportion;
		}	
		return temp;
	}
	
	public void setProportion(LayoutProportion p) {
		proportion = p;
	}
	
	// Reads the system status bar height resource via reflection; 0 if unavailable.
	public int getStatusHeight() {
		// Stays 0 if any reflective step below throws.
		int statusHeight = 0;
		try {
			// The internal dimen class is loaded by name and its "status_bar_height" field read
			// from a new instance; the field value is a resource id, converted through toString
			// and parseInt.
			Class<?> localClass = Class.forName("com.android.internal.R$dimen");
			Object localObject = localClass.newInstance();
			int resId = Integer.parseInt(localClass.getField("status_bar_height").get(localObject).toString());
			// Turns the resource id into a pixel size for the current display; any exception from
			// this or the steps above is caught and swallowed.
			statusHeight = getResources().getDimensionPixelSize(resId);
		} catch (Exception e) {
			
		}
		return statusHeight;
	}
	
	// True only on Xiaomi devices when running in the app's main process.
	public static boolean shouldInitMiPush(Context context){
		// Exact, case-sensitive match on the manufacturer string; other devices return false
		// without querying processes.
		if (Build.MANUFACTURER.equals("Xiaomi")) {
			ActivityManager am = (ActivityManager)context.getSystemService(ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
			String mainProcess = context.getPackageName();
			int myPid = android.os.Process.myPid();
			// Only an entry with this process id whose name equals the package name, meaning the
			// default main process, returns true; a separately named process of the same app does
			// not.
			for (ActivityManager.RunningAppProcessInfo info : processes){
				if (info.pid == myPid && mainProcess.equals(info.processName)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Non-static inner class, so it writes the isClickNotice field of the enclosing application.
	 */
	private class NoticeClickReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			isClickNotice = true;
		}
	}
	
	/**
	 * Exact, case-sensitive match on the brand string.
	 */
	public static boolean isMZMobile(){
		 if (android.os.Build.BRAND.equals("Meizu")) {
	        	return true;
	     }
		return false;
	}
	
	
	public void clear(){
	}
	
	
	private ArrayList<String> messageVariables=null;
	
	public ArrayList<String> getMessageVariables() {
		return messageVariables;
	}

	public void setMessageVariables(ArrayList<String> messageVariables) {
		this.messageVariables = messageVariables;
	}
	
	
	/**
	 * Reads config only while the static is empty; if "selfid" is absent the result is null and
	 * the next call reads config again.
	 */
	public String getSelfId() {
		if (StringUtil.isEmpty(selfId)) {
			selfId = getConfigSelfId();
		}
		return selfId;
	}

	/**
	 * Updates the static and the "selfid" key together.
	 */
	public void setSelfIdConfigAndApp(String selfid) {
		selfId = selfid;
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(),"selfid", selfid);
	}

	public String getConfigSelfId() {
		PropertiesConfig p = new PropertiesConfig();
		String selfid = p.loadConfig(getApplicationContext()).getProperty("selfid");
		return selfid;
	}
	
	/**
	 * Does not cache the config value into the tenant field, so each call with an empty field
	 * reads config again; a missing key gives "".
	 */
	public String getTenant() {
		if (!StringUtil.isEmpty(tenant)) {
			return tenant;
		} else {
			String lastTenant = getConfigLastTenant();
			if (StringUtil.isEmpty(lastTenant)) {
				lastTenant = "";
			}
			return lastTenant;
		}	
	}

	/**
	 * Writes only config, not the static tenant field, so getTenant still returns a non-empty
	 * field over this value.
	 */
	public void setConfigLastTenant(String tenant) {
		PropertiesConfig config = new PropertiesConfig();
		config.saveProperty(getApplicationContext(),"last_tenant", tenant);
	}

	public String getConfigLastTenant() {
		PropertiesConfig p = new PropertiesConfig();
		String lastTenant = p.loadConfig(getApplicationContext()).getProperty("last_tenant");
		return lastTenant;
	}
	
	public static boolean hasTwobas = false;
	
	/**
	 * Field mirrors set by the ConfigAndApp setters; the matching getters read config, not these.
	 */
	public String staffname = "";
	
	
	public String deptid;
    public String tenantname = "";
    public long msgdelayed;
    public int headcolor;
    
    public boolean isFinish=false;
    
    public String fixedMsg=null;
    
    public boolean hasMoreBas=false;
    
    private ArrayList<DealTypeModel> dealTypeModels = null;
    
    /**
     * Department id to name, filled alongside deptMap by getDeptMap and setDeptMap.
     */
    public HashMap<String, String> deptNameMap;
    /**
     * Per-tenant helper caches, keyed by the tenant string passed to the matching getter.
     */
    private HashMap<String, GroupInfoDbHelper> groupDBMap;
    public HashMap<String, VersionDbHelper> versionDBMap;
    private HashMap<String, DeptInfoDbHelper> deptDBMap;

	/**
	 * Department cache keyed by department id, loaded once by getDeptMap while empty.
	 */
	private HashMap<String, Dept> deptMap;

    private HashMap<String, GroupMemberDbHelper> gpMemberDBMap;
    private HashMap<String, Staff> staffHashMap;
    public HashMap<String, Group> groupMap;
    public ArrayList<Staff> optionalAuditsList;

	public HashMap<String, Staff> optionalStaffMap;
    public ArrayList<Dept> depts;
    /**
     * Single key under which the open staff database is stored in staffDbHelperMap.
     */
    private final String STAFF_MAP_KEY="key_staff";
    private boolean isRegisterView;

	private String phoneNum;
    
    /**
     * Field initializers below, such as manageStaffMap = null, run before this body, so after
     * construction every cache assigned here is a new empty collection rather than null.
     */
    public SSCApp(){
    	deltaTime=0;
        isSendSms=true;
        isAuditSms=true;
        isAdministator=true;
        isManagerDept=true;
        
    	groupDBMap = new HashMap<String, GroupInfoDbHelper>();
        versionDBMap = new HashMap<String, VersionDbHelper>();
        deptDBMap = new HashMap<String, DeptInfoDbHelper>();
        deptMap = new HashMap<String, Dept>();
        deptNameMap = new HashMap<String, String>();

        gpMemberDBMap = new HashMap<String, GroupMemberDbHelper>();
        staffHashMap = new HashMap<String, Staff>();
        groupMap = new HashMap<String, Group>();

        deptAllStaffMap = new HashMap<String, ArrayList<Staff>>();
        subDeptMap = new HashMap<String, ArrayList<Dept>>();
        fatherDeptMap = new HashMap<String, ArrayList<Dept>>();
        
        staffList = new ArrayList<Staff>();
        deptList = new ArrayList<Dept>();
        singleDeptList = new ArrayList<Dept>();
        groupList = new ArrayList<Group>();
        
        
        manageStaffMap = new HashMap<String, Staff>();
        manageDeptMap = new HashMap<String, Dept>();
        manageGroupMap = new HashMap<String, Group>();
        manageStaffList = new ArrayList<Staff>();
        manageDeptList = new ArrayList<Dept>();
        manageGroupList = new ArrayList<Group>();
        
        managedeptIdMap = new HashMap<String, String>();
        manageDeptAllStaffMap = new HashMap<String, ArrayList<Staff>>();
        manageSubDeptMap = new HashMap<String, ArrayList<Dept>>();
        manageFatherDeptMap = new HashMap<String, ArrayList<Dept>>();
        
        staffDbHelper=null;
        staffDbHelperMap = new HashMap<String, SQLiteDatabase>();
        filters = new ArrayList<FilterBean>();
    }
    
    
 
    public HashMap<String, ArrayList<Dept>> subDeptMap;
	public HashMap<String, ArrayList<Dept>> fatherDeptMap;
    public HashMap<String, ArrayList<Staff>> deptAllStaffMap;

    public ArrayList<Staff> staffList;
    public ArrayList<Dept> deptList;
    public ArrayList<Dept> singleDeptList;
    
    public ArrayList<Group> groupList;

    public HashMap<String, Staff> manageStaffMap=null;
    public HashMap<String, Dept> manageDeptMap=null;
    public HashMap<String, Group> manageGroupMap=null;
    public ArrayList<Staff> manageStaffList;
    public ArrayList<Dept> manageDeptList;
    public ArrayList<Group> manageGroupList;
    public HashMap<String, String> managedeptIdMap;
    public HashMap<String, ArrayList<Staff>> manageDeptAllStaffMap = null;
    public HashMap<String, ArrayList<Dept>> manageSubDeptMap = null;
    public HashMap<String, ArrayList<Dept>> manageFatherDeptMap = null;
    
    /**
     * Cached staff database handle, mirrored in staffDbHelperMap; reset closes the mapped handle
     * and nulls this field.
     */
    private SQLiteDatabase staffDbHelper;
    private HashMap<String, SQLiteDatabase> staffDbHelperMap;
    public ArrayList<FilterBean> filters;
    
    private String lastParentDeptOfStaff=null;
    private String lastParentDeptOfDept=null;
    
    public String getLastParentDeptOfStaff() {
		return lastParentDeptOfStaff;
	}

	public void setLastParentDeptOfStaff(String lastParentDeptOfStaff) {
		this.lastParentDeptOfStaff = lastParentDeptOfStaff;
	}

	public String getLastParentDeptOfDept() {
		return lastParentDeptOfDept;
	}

	public void setLastParentDeptOfDept(String lastParentDeptOfDept) {
		this.lastParentDeptOfDept = lastParentDeptOfDept;
	}

	/**
	 * If the field is null it is refilled from staffDbHelperMap, which may also be empty, so null
	 * is a possible result.
	 */
	public synchronized SQLiteDatabase getStaffDbHelper() {
    	if (this.staffDbHelper==null) {
    		this.staffDbHelper = this.staffDbHelperMap.get(STAFF_MAP_KEY);
		}
		return staffDbHelper;
	}

	/**
	 * A null argument is ignored, so this cannot clear the handle; reset does that.
	 */
	public synchronized void setStaffDbHelper(SQLiteDatabase db) {
		if (db!=null) {
			this.staffDbHelper = db;
			this.staffDbHelperMap.put(STAFF_MAP_KEY, this.staffDbHelper);
		}
	}



    /**
     * Loads only while the map is empty: opens downPath/staff.db read-write if no handle is
     * cached, reads all staff and fills the map by id. A missing file or any exception leaves the
     * map empty, and the next call tries again. Because the map is not keyed by tenant, it returns
     * the first loaded tenant's staff until reset clears it.
     */
    public HashMap<String, Staff> getStaffMap(String tenant){
    	synchronized (staffHashMap) {
        	if (staffHashMap.size() <= 0) {
    			File file = new File(FileUtils.getDownPathDir(tenant)
    					+ File.separator + dbName);
    			if (file.exists()) {
    				try {
    					SQLiteDatabase db = getStaffDbHelper();
    					if (db==null) {
    						db = SQLiteDatabase.openDatabase(FileUtils.getDownPathDir(tenant)
    								+ File.separator + dbName, null,
    								SQLiteDatabase.OPEN_READWRITE);
    						setStaffDbHelper(db);
						}
    					ArrayList<Staff> list = StaffInfoDbHelper
    							.getStaffs(db, null);
    					setStaffMap(getTenant(), list);
    				}catch (Exception e) {}
    			}
        	}
		}
    	
    	return staffHashMap;
    }

    /**
     * Adds or overwrites by staff id, so a duplicate id keeps the later entry; nothing is removed,
     * and the tenant argument is not used.
     */
    public void setStaffMap(String tenant,List<Staff> staffList){
    	for (int i = 0; i < staffList.size(); i++) {
    		Staff staff=staffList.get(i);
			this.staffHashMap.put(staff.getId(), staff);
		}
    }

	/**
	 * Loads only while the map is empty, so isShowDel matters only on the first load. Each group's
	 * members are resolved against staffHashMap and manageDeptMap, so load those first or groups
	 * get empty member lists.
	 */
	public HashMap<String, Group> getGroupMap(String tenant, boolean isShowDel) {
		synchronized (groupMap) {
			if (groupMap.size() <= 0) {
				List<Group> list = getGroupInfoDbHelper(tenant).getGroup(isShowDel);
				if (list.size() > 0) {
					for (int i = 0; i < list.size(); i++) {
						Group group = list.get(i);
						groupMap.put(group.getId(), group);

						setGroupStaffidList(tenant,group);
					}

				}
			}
		}
		return groupMap;
	}
    
	/**
	 * Members whose staff id is missing from staffHashMap are skipped. A found staff goes into the
	 * enabled list only if its department id is in manageDeptMap; e.g. three members with two
	 * found and one of those in a managed department give two sub staff and one enabled. When the
	 * member query returns null, the group is left untouched.
	 */
	public void setGroupStaffidList(String tenant,Group group){
		ArrayList<GroupMember> memberList = (ArrayList<GroupMember>) getGroupMemberDbHelper(
				tenant).getGroupMembers(group.getId());
		if (memberList != null) {
			ArrayList<Staff> staffs = new ArrayList<Staff>();
			ArrayList<Staff> enableList = new ArrayList<>();
			HashMap<String, String> map = new HashMap<>();
			for (int j = 0; j < memberList.size(); j++) {
				GroupMember gm = memberList.get(j);
				Staff staff = staffHashMap.get(gm.getStaffId());
				if (staff!=null) {
					staffs.add(staff);

					Dept dept = manageDeptMap.get(staff.getDeptid());
					if (dept!=null) {
						enableList.add(staff);
					}
					map.put(staff.getId(), staff.getId());
				}

			}

			group.setEnableStaff(enableList);
			group.setSubStaff(staffs);
			group.setStaffIdmap(map);
			
		
		}
	}

    /**
     * Synchronized on the application; creates and caches one helper per tenant on first request,
     * recreating the map if it is null. The other per-tenant helper getters follow the same
     * pattern.
     */
    public synchronized GroupInfoDbHelper getGroupInfoDbHelper(String tenant) {
        if (groupDBMap == null) {
            groupDBMap = new HashMap<String, GroupInfoDbHelper>();
        }

        GroupInfoDbHelper groupDbHelper;
        if (groupDBMap.containsKey(tenant)) {
            groupDbHelper = groupDBMap.get(tenant);
        } else {
            groupDbHelper = new GroupInfoDbHelper(SSCApp.this, tenant);
            groupDBMap.put(tenant, groupDbHelper);
        }
        return groupDbHelper;
    }

    public synchronized GroupMemberDbHelper getGroupMemberDbHelper(String tenant) {
        if (gpMemberDBMap == null) {
            gpMemberDBMap = new HashMap<String, GroupMemberDbHelper>();
        }

        GroupMemberDbHelper gpMemberDbHelper;
        if (gpMemberDBMap.containsKey(tenant)) {
            gpMemberDbHelper = gpMemberDBMap.get(tenant);
        } else {
            gpMemberDbHelper = new GroupMemberDbHelper(SSCApp.this, tenant);
            gpMemberDBMap.put(tenant, gpMemberDbHelper);
        }
        return gpMemberDbHelper;
    }


    public synchronized DeptInfoDbHelper getDeptInfoDbHelper(String tenant) {
        if (deptDBMap == null) {
            deptDBMap = new HashMap<String, DeptInfoDbHelper>();
        }

        DeptInfoDbHelper deptDbHelper;
        if (deptDBMap.containsKey(tenant)) {
            deptDbHelper = deptDBMap.get(tenant);
        } else {
            deptDbHelper = new DeptInfoDbHelper(SSCApp.this, tenant);
            deptDBMap.put(tenant, deptDbHelper);
        }
        return deptDbHelper;
    }

    /**
     * Loads once while empty and fills deptNameMap from the same list, so both stay in step after
     * a load.
     */
    public HashMap<String, Dept> getDeptMap(String tenant,boolean isShowDel) {
    	synchronized (deptMap) {
    		if (deptMap.size() <= 0) {
    			List<Dept> list = getDeptInfoDbHelper(tenant).getDepts(isShowDel);
    			if(list.size() > 0){
    				for (int i = 0; i < list.size(); i++) {
						Dept dept = list.get(i);
						deptMap.put(dept.getId(), dept);
						this.deptNameMap.put(dept.getId(), dept.getName());
					}
    			}
    		}
		}
    	
        return deptMap;
    }
    
    /**
     * Uses the static tenant field, not getTenant(), and caches the list in depts, which reset
     * does not clear.
     */
    public ArrayList<Dept> getDepts(){
    	if (depts==null) {
    		depts = (ArrayList<Dept>) getDeptInfoDbHelper(tenant).getDepts(false);
		}
    	return depts;
    }

    /**
     * Updates deptMap and deptNameMap on the caller's thread without locking deptMap, then hands
     * the list to SetDeptListTask on the thread pool executor.
     */
    public void setDeptMap(ArrayList<Dept> deptList) {
        for (int i = 0; i < deptList.size(); i++) {
            Dept dept = deptList.get(i);
                deptMap.put(dept.getId(), dept);
            this.deptNameMap.put(dept.getId(), dept.getName());
		}
        new SetDeptListTask(deptList, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    public synchronized VersionDbHelper getVersionDbHelper(String tenant) {
        if (versionDBMap == null) {
            versionDBMap = new HashMap<String, VersionDbHelper>();
        }

        VersionDbHelper verDb;
        if (versionDBMap.containsKey(tenant)) {
            verDb = versionDBMap.get(tenant);
        } else {
            verDb = new VersionDbHelper(SSCApp.this, tenant);
            versionDBMap.put(tenant, verDb);
        }
        return verDb;
    }

    /**
     * Removes the ids from staffHashMap at once, then runs DelStaffListTask on the thread pool
     * executor; the tenant argument is not used.
     */
    public void delStaffMap(String tenant,ArrayList<String> delStaffs){
        for (int i = 0; i < delStaffs.size(); i++) {
            this.staffHashMap.remove(delStaffs.get(i));
        }
        new DelStaffListTask(delStaffs, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /**
     * Removes ids from deptMap only, leaving deptNameMap entries, then starts DelDeptListTask with
     * execute rather than the thread pool executor.
     */
    public void delDeptMap(String tenant,ArrayList<String> delList){
        for (int i = 0; i < delList.size(); i++) {
            this.deptMap.remove(delList.get(i));
        }
        
        new DelDeptListTask(delList, null).execute(0);
    }
    
    /**
     * Empties the caches so the next lazy getters reload from the database.
     */
    public void reset() {
    	Helper.clearMap(privacyStaffMap);
		Helper.clearMap(groupDBMap);
	    Helper.clearMap(deptDBMap);
	    Helper.clearMap(deptMap);
	    Helper.clearMap(privacyStaffMap);
	    Helper.clearMap(staffHashMap);
	    Helper.clearMap(groupMap);
	    Helper.clearMap(gpMemberDBMap);
	    Helper.clearMap(versionDBMap);
	    Helper.clearMap(deptAllStaffMap);
	    Helper.clearMap(subDeptMap);
	    Helper.clearMap(fatherDeptMap);
	    // The handle is closed before staffDbHelperMap is cleared, since clearing first would lose
	    // the only stored reference to it.
	    SQLiteDatabase oldStaffDb = staffDbHelperMap.get(STAFF_MAP_KEY);
	    if (oldStaffDb != null) {
	    	oldStaffDb.close();
	    }
	    Helper.clearMap(staffDbHelperMap);
	    Helper.clearMap(deptNameMap);
	    Helper.clearMap(manageStaffMap);
	    Helper.clearMap(manageDeptMap);
	    Helper.clearMap(manageGroupMap);
	    Helper.clearMap(manageDeptAllStaffMap);
	    Helper.clearMap(manageSubDeptMap);
	    Helper.clearMap(manageFatherDeptMap);
	    Helper.clearMap(managedeptIdMap);
	    if (manageStaffList!=null) {
	    	manageStaffList.clear();
		}
	    
	    if (manageDeptList!=null) {
	    	manageDeptList.clear();
		}
	    
	    if (manageGroupList!=null) {
	    	manageGroupList.clear();
		}
	   	
	   if (staffList!=null) {
	    	staffList.clear();
		}
	   
       if (deptList!=null) {
       	deptList.clear();
		}
       
       if (singleDeptList!=null) {
    	   singleDeptList.clear();
       }
       
       if (groupList!=null) {
       	groupList.clear();
		}
       
       // Nulled after the map is cleared, so getStaffDbHelper finds nothing and getStaffMap
       // reopens the file on its next load.
       staffDbHelper=null;
       
       if (filters!=null) {
    	   filters.clear();
       }
		
	}
    
    private DownFileRunnableControl mDownFileRunnableControl;
   
    /**
     * Lazily creates one controller on first call; this getter is not synchronized.
     */
    public DownFileRunnableControl getDownFileRunnableControlInst() {
        if (mDownFileRunnableControl == null) {
            mDownFileRunnableControl = new DownFileRunnableControl();
        }
        return mDownFileRunnableControl;
    }
	
    
	public ArrayList<DealTypeModel> getDealTypeModels() {
		return dealTypeModels;
	}
	public void setDealTypeModels(ArrayList<DealTypeModel> dealTypeModels) {
		this.dealTypeModels = dealTypeModels;
	}
	
	private WXSDKInstance mWXSDKInstance;
	
	
	public WXSDKInstance getmWXSDKInstance() {
		return mWXSDKInstance;
	}
	public void setmWXSDKInstance(WXSDKInstance mWXSDKInstance) {
		this.mWXSDKInstance = mWXSDKInstance;
	}

	private String registerToken = null;

	public String getRegisterToken() {
		return registerToken;
	}

	public void setRegisterToken(String registerToken) {
		this.registerToken = registerToken;
	}

	public boolean isRegisterView() {
		return isRegisterView;
	}

	public void setRegisterView(boolean registerView) {
		isRegisterView = registerView;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	private String[] tenantList = null;

	public String[] getTenantList() {
		return tenantList;
	}

	public void setTenantList(String[] tenantList) {
		this.tenantList = tenantList;
	}
		
	private String tenantArrayList;

	public String getTenantArrayList() {
		return tenantArrayList;
	}

	public void setTenantArrayList(String tenantArrayList) {
		this.tenantArrayList = tenantArrayList;
	}
		
	    private boolean fromRegisterView;

	    public boolean isFromRegisterView() {
	        return fromRegisterView;
	    }

	    public void setFromRegisterView(boolean fromRegisterView) {
	        this.fromRegisterView = fromRegisterView;
	    }
	    
	    public boolean changeMoreBars = false;
}
