/*
 * Builds server request URLs by joining a host string, an endpoint path from the Path enum and a
 * per-instance identity suffix. The hosts are static and shared by every instance, while identity
 * belongs to each instance. Set identity with setIdentity or setOnlyIdentity, optionally followed
 * by setTenant, before calling req or reqHomeWithIdentity; until then, string concatenation
 * appends the text "null". reqHome leaves identity out and puts the application's server IP in
 * front of homeUrl.
 */
package com.cyvonia.ssc.android.phone.base.util;

import android.content.Context;

import com.cyvonia.ssc.android.phone.base.app.SSCApp;

import java.io.Serializable;

/**
 * 访问服务器路径
 * 
 * 
 */
public class ReqUrl implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String TAG = "ReqUrl";

	/** 机构服务器ip */
	public static String instUrl = "api.example";
	/** 平台服务器ip */
	public static String homeUrl = "api.example";

	private Context mContext;
	private SSCApp mApp;

	/**
	 * Query suffix appended by req and reqHomeWithIdentity, such as "?deviceid=abc" after
	 * setIdentity("abc").
	 */
	private String identity;

	/** 带不同的context 表示不同的组织或部门 */
	public ReqUrl(Context context) {
		this.mContext = context;
		// Throws ClassCastException unless the application object is an SSCApp, which supplies the
		// server IP for the home URLs.
		mApp = (SSCApp) mContext.getApplicationContext();
	}

	public enum Path {
		/** 验证信息 */
		Vefirication("/mobile/verification"),
		/** 绑定手机号 */
		Bind("/mobile/bind"),

		/** 机构服务器 */
		MobileFwd("/mobile/mobilefwd"),

		/** 登录绑定信息 */
		Login("/mobile/login"),
		/** 登出绑定信息 */
		Logout("/mobile/logout"),
		/** 检查版本 */
		CheckVer("/mobile/checkver"),

		/** 判断用户类型 */
		Service("/mobile/service"),

		/** 查询人员 */
		QueryStaff("/mobile/query/staff"),
		/** 查询部门 */
		QueryDept("/mobile/query/dept"),
		/** 查询分组 */
		QueryGroups("/mobile/query/groups"),
		/** 查询机构下所有可用部门 */
		QueryEnableDept("/mobile/query/enabledept"),
		/** 分组操作机构分组 */
		GroupOperate("/mobile/group/operate"),
		/** 分组操作分组人员 */
		OperateStaff("/mobile/group/operatestaff"),

		/** 暂时查询用户扩展属性 */
		Extend("/mobile/query/extend"),
		/** 查询用户属性 */
		Filter("/mobile/query/filter"),
		/** 查询人员 */

		FilterStaff("/mobile/filter/querystaff"),

		/** 反馈意见 */
		Feedback("/mobile/feedback"),
		/*** 获取服务端 正在发送的数量 */
		RedCount("/mobile/redcount"),
		/*** 上传设备信息 */
		UploadDevice("/mobile/pushinfo"),
		/*** 新建短信参数收取 */
		MessageFormat("/mobile/message/format"),

		/*** 修改短信参数收取 */
		MessageModifyForamt("/mobile/message/modifyformat"),

		/*** 新建短信模板可用变量 */
		MessageVariable("/mobile/message/variable"),

		/*** 删除短信 */
		MessageDelete("/mobile/message/delete"),

		/*** 删除短信模板 */
		FormatDelete("/mobile/message/deleteformat"),

		/*** 预览发送短信 */
		MessagePreview("/mobile/message/preview"),

		/*** 直接发送短信 */
		MessageSend("/mobile/message/send"),

		/*** 审批发送短信 服务端 直接做审批后再直接发送 */
		MessageCheckOut("/mobile/message/sendcheckout"),
		/** 查询短信费用后确认发送短信 */
		MessageConfirmSend("/mobile/message/confirmsend"),
		/*** 短信发送记录 */
		MessageRecord("/mobile/message/record"),
		/*** 审批记录 */
		MessageAudit("/mobile/message/audit"),
		/*** 短信发送记录中 发送群组里 查看发送人员列表 */
		MessageStaffList("/mobile/message/stafflist"),
		/*** 获取发送短信的群组成员 */
		MessageMembers("/mobile/message/members"),
		/*** 获取发送失败的短信 */
		MessageFailRecord("/mobile/message/failrecord"),
		/*** 获取发送短信的 可选审核人 */
		MessageOptionalAudits("/mobile/message/audits"),

		/** 账户余额查询 */
		CheckBalance("/mobile/account/balance"),
		/** 账户变动种类查看 */
		DealTypeList("/mobile/account/dealtypelist"),
		/** 账户消费记录列表 */
		BillList("/mobile/account/billlist"),
		/** 短信充值缴费 */
		TopUpPay("/mobile/account/pay"),
		/** 注册获取验证码 */
		RegisterVerifyNumber("/mobile/register/verify"),
		/** 注册提交信息 */
		RegisterCommitInfo("/mobile/register/commitinfo"),
		/** 申请新建人员 发送 个人信息 */
		AddStaff("/mobile/addstaff"),
		/** 申请新建部门 发送 部门信息 */
		AddDept("/mobile/adddept");

		/**
		 * Endpoint path starting with a slash, appended directly after the host string with no
		 * separator added.
		 */
		String url = null;

		private Path(String url) {
			this.url = url;
		}
	}

	/**
	 * Returns instUrl + path + identity: Login with identity "?deviceid=abc" gives instUrl +
	 * "/mobile/login?deviceid=abc".
	 */
	public String req(Path path) {
		mApp.getServerIP();
		SSCLog.v(TAG, "path=" + instUrl + path.url + identity);
		return instUrl + path.url + identity;
	}

	/**
	 * The result is the app's server IP, then homeUrl, then the path, joined with no separators.
	 */
	public String reqHome(Path path) {
		String ip = mApp.getServerIP();
		SSCLog.v(TAG, "url=" + ip + homeUrl + path.url);
		return ip + homeUrl + path.url;
	}

	public String reqHomeWithIdentity(Path path) {
		String ip = mApp.getServerIP();
		SSCLog.v(TAG, "url=" + ip + homeUrl + path.url + identity);
		return ip + homeUrl + path.url + identity;
	}

	/** 根据机构设置 组织标识 */
	public void setIdentity(String str) {
		// Starts a new query string, so any earlier identity, tenant included, is replaced.
		this.identity = "?deviceid=" + str;
	}

	/** 根据机构设置 组织标识 */
	public void setOnlyIdentity(String str) {
		// Stores the text as is; the caller must supply any leading "?".
		this.identity = str;
	}

	public void setTenant(String str) {
		// Appends to the current identity, so call it after setIdentity: "?deviceid=abc" becomes
		// "?deviceid=abc&tenantid=t1".
		this.identity += "&tenantid=" + str;
	}

	public String getIdentity() {
		return identity;
	}

}
