/*
 * Shared string keys and integer codes kept in one place so that both sides of an exchange use the
 * same value. Several names share a value: CHANG_LIST and CHANGED_LIST, DEL_LIST and DELETED_LIST,
 * ORDINAL and ORDER, DEPT_ID and MANAGERDEPT_DEPTID, and ID with MANAGERDEPT_ID. Any of these
 * pairs refers to one and the same entry when used as a key.
 */
package com.cyvonia.ssc.android.phone.addressbook.commom;

/**
 * 定义所有用到的常量 利于进行统一管理
 * 
 * 
 */
public class ConstantName {
	/**
	 * Same string as CHANGED_LIST below, so the two names address the same entry.
	 */
	public final static String CHANG_LIST = "changelist";// 修改的xml
	/**
	 * Same string as DELETED_LIST below.
	 */
	public final static String DEL_LIST = "dellist";// 删除的xml
	public final static String GROUP_LIST = "grouplist";// 群组的xml
	public final static String STAFF_LIST = "stafflist";// 人员的xml
	public final static String DEPT_LIST = "deptlist";// 部门的xml

	public final static String CHANGED_STAFF = "changed_staffs";// 带人员的修改的xml
	public final static String DELETED_STAFFS = "deleted_staffs";
	public final static String SELECT_GROUP_WAY = "selectGroupWay";

	public final static String VERSION = "version";// 版本号

	/**
	 * Same string as MANAGERDEPT_DEPTID, so both keys read and write one entry.
	 */
	public final static String DEPT_ID = "deptid";
	public static final String GROUP_ID = "groupid";
	public final static String STAFF_ID = "staffid";
	/**
	 * Shares its value with ID, and MANAGERDEPT_NAME shares its value with NAME.
	 */
	public final static String MANAGERDEPT_ID = "id";
	public final static String MANAGERDEPT_DEPTID = "deptid";
	public final static String MANAGERDEPT_NAME = "name";
	public final static String MANAGERDEPT_CODE = "code";
	public final static String MANAGERDEPT_PHONE = "phone";
	public final static String MANAGERDEPT_PARENT = "parent";
	public final static String MANAGERDEPT_DEPT = "dept";
	/**
	 * REQUEST_SUCCESS and REQUEST_CODE are both 1, so code that tests an int cannot tell them
	 * apart; REQUEST_STAFF_SUCCESS is 0, a different value.
	 */
	public static final int REQUEST_SUCCESS = 1; // 成功标识
	public static final int REQUEST_STAFF_SUCCESS = 0;
	public static final int REQUEST_ERROR = 101;// 失败的标记
	public static final int REQUEST_CODE = 1;// 初始化数据的时候的requestcode
	public static final int REQUEST_RESET = 2;
	/**
	 * UPDATE_GROUPNAME_DODE and REQUEST_FILTER (0x3) are both 3, so a switch cannot hold them as
	 * separate cases.
	 */
	public static final int UPDATE_GROUPNAME_DODE = 3;
	public static final int REQUEST_FILTER = 0x3;
	public static final int GETDEPT = 257;
	/**
	 * ORDER further down has this same value, so both constants name one key.
	 */
	public static final String ORDINAL = "ordinal";
	public static final String EXTENDS = "extends";
	public static final String TYPE = "type";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String MAX_COUNT = "maxcount";// 限制选择人员个数
	public final static String IS_ALL = "isall";
	public final static String HAS_SELF = "hasSelf";
	public final static String CAN_DEL_SELF = "can_del_self";
	public static final String NAME = "name";
	public static final String IDS = "ids";
	public static final String HIDE_FIELDS = "hidefields";

	public static final String ID = "id";
	public static final String TIME = "time";

	// 跳转到人员(Staff)标识
	public static final int CONTEXT_TYPE_STAFF = 1;

	/* 筛选条件设置传值 */
	public static final String FILTERS = "filters";
	public static final String ORDER = "ordinal";
	public static final int REQUEST_NEED_BIND = 0x25ee;

	/* 高级搜索 */
	public static final String START_INPUT = "startinput";
	public static final String END_INPUT = "endinput";

	// 人员信息选择字段返回code
	public static final String IS_CHOOSE_MANAGER = "is_choose_manager";
	public static final String IS_MANAGER = "is_manager";
	public static final String ACTION = "action";
	public static final String CLICK_TIP = "click_tip";
	public static final String CONDITIONS = "conditions";
	public static final String SCOPE = "scope";
	public static final String SEARCHS = "searchs";
	public static final String MESSAGE = "message";
	public static final String STAFFS = "staffs";
	public static final String MOBILE = "mobile";
	public static final String URL = "url";
	public static final String PARENT = "parent";
	public static final String STAFF = "staff";

	public static final String HASSELECTAUDITS = "hasselectaudtis";
	public static final String FILTER_SCENE = "filter_scene";
	public static final String BACK = "back";
	public static final String EDIT = "edit";
	public static final String GROUP = "group";
	public static final String ALTER_GROUP = "alter_group";
	public static final String ADD_GROUP = "add_group";
	public static final String DELETED_LIST = "dellist";
	public static final String CHANGED_LIST = "changelist";

}
