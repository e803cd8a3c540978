/*
 * String keys for staff contact fields: icon, personal details, phone parts, location and
 * organisation links. Each constant's value is the field name as written, so a change here changes
 * the name looked up wherever the constant is used.
 */
package com.cyvonia.ssc.android.phone.addressbook.commom;

public class JsonConsts {

	public final static String ICON = "icon";
	public final static String ICONCUSTOM = "iconcustom";
	public final static String ICONID = "icon_id";
	public final static String GENDER = "gender";
	public final static String TITLE = "title";
	public final static String BIRTHDAY = "birthday";
	public final static String ZIPCODE = "zipcode";

	public final static String OFFICETEL = "office_tel";
	public final static String FAX = "fax";
	public final static String MOBILE = "mobile";
	public final static String EMAIL = "email";

	/**
	 * lat, lng and address together describe one location.
	 */
	public final static String LOC_LAT = "lat";
	public final static String LOC_LNG = "lng";
	public final static String LOC_ADDRESS = "address";

	public final static String NAME = "name";
	public final static String NICKNAME = "nickname";
	public final static String POST = "post";
	/**
	 * The four TEL_ keys name separate parts of one telephone entry: c_code, a_code, number and
	 * extension.
	 */
	public final static String TEL_CCODE = "c_code";
	public final static String TEL_ACODE = "a_code";
	public final static String TEL_NUMBER = "number";
	public final static String TEL_EXTENSION = "extension";
	public final static String DESCRIPTION = "description";
	public final static String CODE = "code";
	public final static String DEPT = "dept";
	public final static String PARENT = "parent";
	public final static String DEFAULT_MOBILE = "default_mobile";
	public final static String RECID = "recid";
}
