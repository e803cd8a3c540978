/*
 * Holds only constants for the message template screens: string keys for JSON fields and Bundle
 * data, numeric codes for message states, audit actions, entry ways, page flags and operation
 * outcomes, and fixed Chinese texts for buttons, states and template variables, with sample
 * fill-in values. Nothing here is computed. Callers compare against these values or look data up
 * by them, so changing one changes every place that sends, stores or matches it.
 */
package com.cyvonia.ssc.android.phone.messagetemplate.util;

public class TemplateContst {
	//Json字段
	public static final String TEMPLATE_ID = "id";
	
	//用于Bundle获取数据
	public static final String TEMPLATE_MESSAGEBEAN = "messagebean";
	public static final String TEMPLATE_FROMTYPE = "fromtype";
	
	//Json字段
	public static final String TEMPLATE_CONTENT = "content";//消息内容
	public static final String TEMPLATE_TYPE = "type";//静态类中保存类型
	public static final String TEMPLATE_RECIPIENTS = "recipients";//接收人
	public static final String TEMPLATE_STAFFLIST = "stafflist";//接收人人员ID
	public static final String TEMPLATE_DEPTLIST = "deptlist";//部门ID
	public static final String TEMPLATE_GROUPLIST = "grouplist";//用户组ID
	public static final String TEMPLATE_STATE = "state";//消息状态
	public static final String TEMPLATE_SENDNUMBER = "sendnumber";//发送次数
	public static final String TEMPLATE_DELIVERED = "delivered";//发送成功
	public static final String TEMPLATE_FAILRECORDS = "failrecords";//发送失败
	public static final String TEMPLATE_AUDITNAME = "auditname";//审核人
	public static final String TEMPLATE_SUBMITTIME = "submittime";//提交时间
	public static final String TEMPLATE_AUDITTIME = "audittime";//审核时间
	public static final String TEMPLATE_OFFSET = "offset";//第几页
	public static final String TEMPLATE_LIMIT = "limit";//每页显示条数
	public static final String TEMPLATE_OPINION = "opinion";//审核消息发送成功发送失败的返回消息
	public static final String TEMPLATE_AUDITS = "audits";//审核人名
	public static final String TEMPLATE_SENDER = "sender";//发送人名
	public static final String TEMPLATE_HASMORE = "hasmore";//还有更多，用于判读加载更多和获取其他群发消息列表
	public static final String TEMPLATE_FORMAT = "format";//格式名
	public static final String TEMPLATE_FORMATLIST = "formatlist";//可以引用的格式集合
	public static final String TEMPLATE_ISMINE = "ismine";//是否是群发我的页面的
	public static final String TEMPLATE_RECORDLIST = "recordlist";//审核记录list
	/**
	 * The two values named in the comment match AUDITACTION_AGREE (0) and AUDITACTION_REJECT (1)
	 * further down, so those constants are the ones to use with this key.
	 */
	public static final String TEMPLATE_ACTION = "action";//审核动作：通过(0),需要修改(1)
	public static final String TEMPLATE_ISAUDIT = "isaudit";//是否审核人审核（区分是否显示待审核按钮）
	public static final String TEMPLATE_ISCLICK = "isclick";//群发格式从审核记录页面跳转过来的, 不能重新编辑内容
	public static final String TEMPLATE_VARIABLELIST = "variablelist";//格式里面的变量列表
	public static final String TEMPLATE_ISINPUT = "isinput";//消息是否输入了不为空格的字
	public static final String TEMPLATE_ISSHARE = "isshare";//是否转发消息
	public static final String TEMPLATE_ISSAVE = "issave";//是否保存为编辑了
	public static final String TEMPLATE_ISADD = "isadd";//是否添加子群发
	public static final String TEMPLATE_PREVIEWCONTENT = "previewcontent";//预览内容
	public static final String TEMPLATE_HASSENSITIVEWORDS = "hassensitivewords";//消息包含敏感词汇
	public static final String TEMPLATE_SUBID = "subid";//子群发ID
	public static final String TEMPLATE_ORIGINCONTENT = "origincontent";//原文
	public static final String TEMPLATE_TEMPLATEID = "templateid";//群发ID.
	public static final String TEMPLATE_DEPT = "dept";//部门
	public static final String TEMPLATE_STAFFS = "staffs";//接收人
	public static final String TEMPLATE_WORDSEXPLANATION = "wordsexplanation";//敏感词说明
	public static final String TEMPLATE_STAFFTYPE = "stafftype";
	public static final String TEMPLATE_SENSITIVEWORDS = "sensitivewords";//敏感词列表
	//消息监听动作
	public static final String MESSAGE_ISPUSH = "ispush";//是否推送
	/**
	 * Two push kinds: 1 for a message that has been submitted and 2 for one that has been audited.
	 */
	public static final int PUSHTYPE_WAITAUDIT = 1;//提交
	public static final int PUSHTYPE_AUDITED = 2;//审核
	
	//从Format进入消息模板的三个不同方式
	public static final int FROMTYPE_FORMAT = 0;//群发格式，如固定格式，普通格式，私有格式
	public static final int FROMTYPE_FORMATPREVIEW = 1;//格式预览
	public static final int FROMTYPE_SENDMESSAGEPREVIEW = 2;//群发预览
	
	//time页面Flag
	public static final int EXTRA_SENDED = 1001;
	public static final int EXTRA_AUDITED = 1002;
	public static final int EXTRA_NOTHING = 1003;
	public static final int EXTRA_GOTODETAIL = 1004;
	public static final int EXTRA_DELMSG = 1005;
	
	public static final String EXTRA_TITLE = "extra_title";
	public static final String EXTRA_GROUP_LIST = "extra_group_list";
	public static final String EXTRA_DEPT_LIST = "extra_dept_list";
	public static final String EXTRA_STAFF_LIST = "extra_staff_list";
	
	//按钮文字
	public static final String BTNTEXT_AGREE = "通过";
	public static final String BTNTEXT_REJECT = "需要修改";
	public static final String BTNTEXT_CONFIRMSEND = "确认发送";
	public static final String BTNTEXT_SEND = "发送";
	
	//审核发送时机
	public static final String OPPORTUNIRY_SEND = "审核通过立即发送";
	public static final String OPPORTUNIRY_NOSEND = "审核通过提交人发送";
	
	//消息状态
	public static final String STATE_WAITSEND = "待发送";
	public static final String STATE_SENDED = "已发送";
	public static final String STATE_AUDITED = "已审核";
	public static final String STATE_MYAUDITED = "我的已审";
	public static final String STATE_MYWAITAUDIT = "我的待审";
	public static final String STATE_WAITMODIFY = "待修改";
	/**
	 * STATE_WAITAFFIRM and STATE_WAITAUDIT hold the same text, so a state string read back from
	 * the screen cannot tell which of the two was meant.
	 */
	public static final String STATE_WAITAFFIRM = "待审核";
	public static final String STATE_WAITAUDIT = "待审核";
	
	public static final int MESSAGESTATE_WAITSEND = 0;//待发送
	public static final int MESSAGESTATE_AUDITED = 1;//已审核
	public static final int MESSAGESTATE_SENDED = 2;//已发送
	public static final int MESSAGESTATE_WAITMODIFY = 3;//需要修改
	/**
	 * MESSAGESTATE_WAITAFFIRM equals MESSAGESTATE_AUDITED (1), and MESSAGESTATE_WAITAUDIT equals
	 * MESSAGESTATE_WAITSEND (0). Java rejects two case labels with the same constant in one
	 * switch, so only one name from each pair can label a case, and a state of 1 reads as either
	 * meaning depending on which list it came from.
	 */
	public static final int MESSAGESTATE_WAITAFFIRM = 1;//待确认(待审核)
	public static final int MESSAGESTATE_WAITAUDIT = 0;//待审核（等于待发送）
	
	//群发审核操作状态
	public static final int ACTIONSTATE_SENDSUCCESS = 0;
	public static final int ACTIONSTATE_SENDFAILD = 1;
	public static final int ACTIONSTATE_AUDITSUCCESS = 2;
	public static final int ACTIONSTATE_AUDITFAILD = 3;
	public static final int ACTIONSTATE_REJECTSUCCESS = 4;
	public static final int ACTIONSTATE_REJECTFAILD = 5;
	
	//审核动作
	public static final int AUDITACTION_AGREE = 0;//通过
	public static final int AUDITACTION_REJECT = 1;//需要修改
	
	/**
	 * Three format list kinds, numbered 0 to 2.
	 */
	public static final int SHAREFORMAT_TYPE = 0;
	public static final int SENDFORMAT_TYPE = 1;
	public static final int MINEFORMAT_TYPE = 2;
	/**
	 * RECIPIENTS (1) and AUDITS (2) use a different numbering from STAFFTYPE_RECIPIENTS (0) and
	 * STAFFTYPE_AUDITS (1) just below. A value of 1 means recipients in one set and auditors in
	 * the other, so the two sets must not be mixed.
	 */
	public static final int RECIPIENTS = 1;
	public static final int AUDITS = 2;
	public static final int STAFFTYPE_RECIPIENTS = 0;//消息模板的收件人
	public static final int STAFFTYPE_AUDITS = 1;//消息模板的审核人
	/**
	 * A numeric result code of 300 marks a message that contains sensitive words, as the comment
	 * says.
	 */
	public static final int JSON_HASSENSITIVEWORD = 300;//消息中有敏感词
	
	/**
	 * Each placeholder is wrapped in '#' on both sides. Each VARIABLE_CHANGE* constant further
	 * down has the same suffix as one placeholder, for example VARIABLE_NAME and
	 * VARIABLE_CHANGENAME, and holds a sample value for it.
	 */
	public static final String VARIABLE_NAME = "#姓名#";
	public static final String VARIABLE_TITLE = "#称谓#";
	public static final String VARIABLE_DEPT = "#部门#";
	public static final String VARIABLE_EMAIL = "#邮箱#";
	public static final String VARIABLE_GENDER = "#性别#";
	public static final String VARIABLE_POST = "#职位#";
	public static final String VARIABLE_PHONENUMBER = "#电话#";
	public static final String VARIABLE_BRITHDAY = "#生日#";
	
	public static final String JK_NAME = "name";
	public static final String VARIABLE_CHANGENAME = "张三";
	/**
	 * VARIABLE_CHANGETITLE and VARIABLE_CHANGEGENDER carry the same sample text, so the title and
	 * gender placeholders fill in identically.
	 */
	public static final String VARIABLE_CHANGETITLE = "先生";
	public static final String VARIABLE_CHANGEDEPT = "研发部";
	public static final String VARIABLE_CHANGEEMAIL = "sample@mail.example";
	public static final String VARIABLE_CHANGEGENDER = "先生";
	public static final String VARIABLE_CHANGEPOST = "设计师";
	public static final String VARIABLE_CHANGEPHONENUMBER = "13333333333";
	public static final String VARIABLE_CHANGEBRITHDAY = "7月4日";
	
	//编辑页面按钮文字
	public static final String TEMPLATE_SENDMESSAGE = "发送";
	public static final String TEMPLATE_SAVEMESSAGE = "保存";
	public static final String TEMPLATE_DELMESSAGE = "删除";
	public static final String TEMPLATE_MODIFYMESSAGE = "重新编辑";
}
