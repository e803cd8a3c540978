/*
 * Integer codes 1 to 4 naming the source of a staff list being browsed, plus the key selfid.
 */
package com.cyvonia.ssc.android.phone.addressbook.commom;

public class DbConst {

	/*
	 * 用来指定收藏的人员浏览人员信息时不同的数据源和标题
	 * 
	 * COLLEAGUE标识同事，DISCUSSION标识讨论组成员，DEPARTMENT标识部门成员，SELF表示自己的联系人
	 */

	public final static int COLLEAGUE = 1;
	public final static int DISCUSSION = 2;
	public final static int DEPARTMENT = 3;
	public final static int SELF = 4;
	public final static String SELFID = "selfid";
}
