/*
 * Describes one staff member: BaseBean's id and name plus department, contact, profile and
 * list-state fields. Its real logic is in setName, which derives phonetic, wholeSpell and
 * simpleSpell from the name; the two-argument form can skip that to keep stored spellings. The
 * other members are plain accessors, and hide and delete have getters only.
 */
package com.cyvonia.ssc.android.phone.addressbook.bean;

import com.cyvonia.ssc.android.phone.addressbook.index.PinYin;
import com.cyvonia.ssc.android.phone.addressbook.utils.SearchUtil;

/**
 * 员工实体（staff表中的一行）
 */
public class Staff extends BaseBean {

	private static final long serialVersionUID = 2306541980447169785L;
	private String deptid;
	private String code;// 工号
	private String wholeSpell;// 全拼，以";"分隔
	private String simpleSpell;// 简拼
	private String appellation;// 称呼
	private String phone;
	private String post;// 职务
	private long birthday;
	private String politics;
	private String education;
	private int color;// 头像颜色序号
	private String mobiles;// 号码集合（JSON数组文本）
	private String address;
	private String nativeplace;
	private String family;
	private int gender;
	private String memo;
	private boolean checked;
	private boolean selected;
	private boolean hide;
	private boolean delete;
	private boolean firstLetterVisible;

	/**
	 * 设置姓名并由姓名生成全拼和简拼
	 */
	@Override
	public void setName(String name) {
		// Always regenerates the spellings for a non-null name, overwriting values set earlier
		// through setWholeSpell or setSimpleSpell.
		setName(name, true);
	}

	/**
	 * spell为false时保留服务器或数据库给出的全拼和简拼
	 */
	public void setName(String name, boolean spell) {
		super.setName(name);
		// A null name is still stored, while phonetic and both spellings keep their previous
		// values.
		if (spell && name != null) {
			// The name is lowercased before conversion, so Latin letters come out lowercase:
			// "Tom张" becomes "tom张", and transform gives "tom;zhang".
			this.phonetic = PinYin.transform(name.toLowerCase());
			// wholeSpell starts equal to phonetic and differs only if setWholeSpell is called
			// afterwards.
			this.wholeSpell = phonetic;
			// simpleSpell is computed by SearchUtil from the semicolon-separated spelling just
			// built.
			this.simpleSpell = SearchUtil.getSimpleSpell(phonetic);
		}
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getWholeSpell() {
		return wholeSpell;
	}

	public void setWholeSpell(String wholeSpell) {
		this.wholeSpell = wholeSpell;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public String getAppellation() {
		return appellation;
	}

	public void setAppellation(String appellation) {
		this.appellation = appellation;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPost() {
		return post;
	}

	public void setPost(String post) {
		this.post = post;
	}

	public long getBirthday() {
		return birthday;
	}

	public void setBirthday(long birthday) {
		this.birthday = birthday;
	}

	public String getPolitics() {
		return politics;
	}

	public void setPolitics(String politics) {
		this.politics = politics;
	}

	public String getEducation() {
		return education;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getMobiles() {
		return mobiles;
	}

	public void setMobiles(String mobiles) {
		this.mobiles = mobiles;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getNativeplace() {
		return nativeplace;
	}

	public void setNativeplace(String nativeplace) {
		this.nativeplace = nativeplace;
	}

	public String getFamily() {
		return family;
	}

	public void setFamily(String family) {
		this.family = family;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * hide and delete have no setters in this class, so they stay false unless assigned some other
	 * way.
	 */
	public boolean isHide() {
		return hide;
	}

	public boolean isDelete() {
		return delete;
	}

	public void setFirstLetterVisible(boolean firstLetterVisible) {
		this.firstLetterVisible = firstLetterVisible;
	}

}
