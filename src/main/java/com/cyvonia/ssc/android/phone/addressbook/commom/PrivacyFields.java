/*
 * String keys for staff fields that carry personal data. The gender, birthday, post and address
 * values match keys in JsonConsts, so the same string names a field in both places.
 */
package com.cyvonia.ssc.android.phone.addressbook.commom;

public class PrivacyFields {

	public static final String FIELD_GENDER = "gender";// 性别
	public static final String FIELD_BIRTHDAY = "birthday";// 生日
	public static final String FIELD_POLITICS = "politics";// 政治面貌
	public static final String FIELD_APPELLATION = "appellation";// 称谓
	public static final String FIELD_POST = "post";//  职位
	public static final String FIELD_NATIVEPLACE = "nativeplace";// 籍贯
	public static final String FIELD_EDUCATION = "education";// 学历
	public static final String FIELD_PHONE = "phone";// 电话号码
	public static final String FIELD_FAMILY = "family";// 家庭背景
	public static final String FIELD_MEMO = "memo";// 备注
	public static final String FIELD_ADDRESS = "address";// 住址
}
