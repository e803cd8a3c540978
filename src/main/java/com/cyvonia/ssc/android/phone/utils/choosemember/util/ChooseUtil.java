/*
 * Filters, sorts and flags address-book staff, groups and departments for member picking. All
 * three search methods use one rule. A key starting with a digit, '/' or '+' has hyphens and
 * whitespace removed and is matched literally. Any other key is matched against name, simple spell
 * and whole spell, ignoring case. Staff results can be sorted by StaffSet and then passed to
 * isFirstLetterVisible, which needs equal first letters to sit next to each other.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.util;

import com.cyvonia.ssc.android.phone.addressbook.bean.Dept;
import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.PinYin;
import com.cyvonia.ssc.android.phone.addressbook.utils.DeptSet;
import com.cyvonia.ssc.android.phone.addressbook.utils.StaffSet;
import com.cyvonia.ssc.android.phone.base.app.SSCApp;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ChooseUtil {

	/**
	 * @Title: isFirstLetterVisible
	 * @Description: 是否显示首字母 显示的判定条件1、最高位出现的字母 2、不是'a'--'z'中的任意一个，就都排序到'#'上
	 * 
	 */
	public static void isFirstLetterVisible(ArrayList<Staff> charList) {
		// Walks the list once, comparing the first character of each name's pinyin with the
		// current section. Only 'a' to 'z' (between '`' and '{') opens a visible header, so
		// uppercase letters never do. Example: transforms "li", "liu", "wang" give flags true,
		// false, true.
		int i, length;
		char firstLetter;
		char section = '#';
		if (charList.size() > 0) {
			try {
				length = charList.size();
				// The first entry is flagged even when its character is not a letter, because the
				// loop never resets index 0.
				charList.get(0).setFirstLetterVisible(true);
				for (i = 0; i < length; i++) {
					Staff sp = charList.get(i);
					if (i != 0) {
						sp.setFirstLetterVisible(false);
					}
					firstLetter = PinYin
							.transform(sp.getName()).charAt(0);
					if (firstLetter != section) {
						section = firstLetter;
						if (section > '`' && section < '{') {
							sp.setFirstLetterVisible(true);
						} else {
							// Resetting to '#' means a letter repeated after a non-letter opens a
							// second header: 'a', '1', 'a' flags indexes 0 and 2.
							section = '#';
						}
					}
				}
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Keeps the first Staff for each id in the original order, then refills the caller's list in
	 * place, so other holders of that list see the result.
	 */
	public static void removeDuplicateWithOrder(List<Staff> list) {
		Set<String> set = new HashSet<String>();
		List<Staff> newList = new ArrayList<Staff>();
		for (Iterator<Staff> iter = list.iterator(); iter.hasNext();) {
			Staff staff = iter.next();
			if (set.add(staff.getId()))
				newList.add(staff);
		}
		list.clear();
		list.addAll(newList);
	}

	/**
	 * key must be non-null whenever source is non-null; filterList.contains skips elements equal
	 * to ones already added.
	 */
	public static ArrayList<Staff> search(ArrayList<Staff> source, String key, boolean searchPY) {
		ArrayList<Staff> filterList = new ArrayList<Staff>();

		if (source != null) {
			// "+86 138-0000" becomes "+861380000". Name hits are added before phone hits, so names
			// come first.
			if (key.matches("^([0-9]|[/+]).*")) {
				key = key.replaceAll("\\-|\\s", "");
				for (Staff stff : source) {
					if (stff.getName() == null) {
						continue;
					}
					if (stff.getName().contains(key)) {
						if (!filterList.contains(stff))
							filterList.add(stff);
					}
				}
				for (Staff stff : source) {
					if (stff.getName() == null) {
						continue;
					}
					if (stff.getPhone().contains(key)) {
						if (!filterList.contains(stff))
							filterList.add(stff);
					}
				}
			} else {
				// An entry missing any of the three fields is left out, even if another of its
				// fields would match.
				for (Staff stff : source) {
					if (StringUtil.isEmpty(stff.getName())
							|| StringUtil.isEmpty(stff.getSimpleSpell()) || StringUtil.isEmpty(stff.getWholeSpell())) {
						continue;
					}
					if (stff.getName().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))
							|| stff.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))
							|| stff.getWholeSpell().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))) {
						if (!filterList.contains(stff))
							filterList.add(stff);
					}
				}
			}
		}
		// Sorting must come before flagging, since header detection compares neighbours.
		if (searchPY) {
			StaffSet.sort(filterList);
			isFirstLetterVisible(filterList);
		}
		return filterList;
	}

	/**
	 * Same matching as the Staff search, but a numeric key checks names only and results stay
	 * unsorted.
	 */
	public static ArrayList<Group> searchGroup(ArrayList<Group> source, String key) {
		ArrayList<Group> filterList = new ArrayList<Group>();

		if (source != null) {
			if (key.matches("^([0-9]|[/+]).*")) {
				key = key.replaceAll("\\-|\\s", "");
				for (Group stff : source) {
					if (stff.getName() == null) {
						continue;
					}
					if (stff.getName().contains(key)) {
						if (!filterList.contains(stff))
							filterList.add(stff);
					}
				}
			} else {
				for (Group stff : source) {
					if (StringUtil.isEmpty(stff.getName())
							|| StringUtil.isEmpty(stff.getSimpleSpell()) || StringUtil.isEmpty(stff.getWholeSpell())) {
						continue;
					}
					if (stff.getName().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))
							|| stff.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))
							|| stff.getWholeSpell().toLowerCase(Locale.CHINESE).contains(key.toLowerCase(Locale.CHINESE))) {
						if (!filterList.contains(stff))
							filterList.add(stff);
					}
				}
			}
		}
		return filterList;
	}

	/**
	 * Department variant: numeric keys match names only, and a non-empty result is ordered by
	 * DeptSet.sort.
	 */
	public static ArrayList<Dept> search(ArrayList<Dept> source, String key) {
		ArrayList<Dept> depts = new ArrayList<Dept>();

		if (source != null) {
			if (key.matches("^([0-9]|[/+]).*")) {
				key = key.replaceAll("\\-|\\s", "");
				for (Dept dept : source) {
					if (dept.getName() == null) {
						continue;
					}
					if (dept.getName().contains(key)) {
						if (!depts.contains(dept))
							depts.add(dept);
					}
				}
			} else {
				for (Dept dept : source) {
					if (StringUtil.isEmpty(dept.getName())
							|| StringUtil.isEmpty(dept.getSimpleSpell())
							|| StringUtil.isEmpty(dept.getWholeSpell())) {
						continue;
					}
					if (dept.getName()
							.toLowerCase(Locale.CHINESE)
							.contains(key.toLowerCase(Locale.CHINESE))
							|| dept.getSimpleSpell()
									.toLowerCase(Locale.CHINESE)
									.contains(
											key.toLowerCase(Locale.CHINESE))
							|| dept.getWholeSpell()
									.toLowerCase(Locale.CHINESE)
									.contains(
											key.toLowerCase(Locale.CHINESE))) {
						if (!depts.contains(dept))
							depts.add(dept);
					}
				}
			}
		}
		if (depts.size() > 0) {
			DeptSet.sort(depts);
		}
		return depts;
	}

	/**
	 * Returns staff in staffIds order, taking the first entry of list2 with each id. Unknown ids
	 * are dropped and a repeated id repeats its entry. Each Staff compared needs a non-null id.
	 */
	public ArrayList<Staff> getStaffList(ArrayList<String> staffIds,
			ArrayList<Staff> list2) {
		ArrayList<Staff> staffs = new ArrayList<Staff>();
		if (staffIds != null && list2 != null && staffIds.size() > 0) {
			for (int i = 0; i < staffIds.size(); i++) {
				String staffId = staffIds.get(i);
				for (int j = 0; j < list2.size(); j++) {
					Staff staff = list2.get(j);
					if (staff.getId().equals(staffId)) {
						staffs.add(staff);
						break;
					}
				}
			}
		}
		return staffs;
	}
	
	 /**
	  * Keeps the order of ids and skips ids that have no mapping. The id from app.getSelfId() is
	  * kept only when isAll is true, so [self, a] gives [a] otherwise.
	  */
	 public ArrayList<Staff> getStaffList(ArrayList<String> ids,
			HashMap<String, Staff> staffmap,boolean isAll,SSCApp app) {
		 ArrayList<Staff> staffs = new ArrayList<Staff>();
		if (ids != null && staffmap != null && ids.size() > 0) {
			for (int i = 0; i < ids.size(); i++) {
				String staffId = ids.get(i);
				if(staffmap.get(staffId) == null)
					continue;
				if(staffId.equals(app.getSelfId())){
					if(isAll){
						staffs.add(staffmap.get(staffId));
					}
				}else{
					staffs.add(staffmap.get(staffId));
				}
				
			}
		}
		return staffs;
	}

	/** 只处理前20项的首字母显示 */
	public void setFirstLetterVisible(ArrayList<Staff> list){
		// Uses the header rule of isFirstLetterVisible, but lists longer than 20 are visited only
		// at indexes 0 to 19. Entries from index 20 onward keep whatever flag they already had.
		char temp;
		char preLetter = '#';
		if (list.size() > 0) {
			try {
				list.get(0).setFirstLetterVisible(true);
				if(list.size()>20){
				for (int i = 0; i < 20; i++) {
					Staff sp = list.get(i);
					if (i != 0) {
						sp.setFirstLetterVisible(false);
					}
					temp = PinYin.transform(sp.getName()).charAt(0);
					if (temp != preLetter) {
						preLetter = temp;
						if (preLetter > '`' && preLetter < '{') {
							sp.setFirstLetterVisible(true);
						} else {
							preLetter = '#';
						}
					}
				}
			}else{
				for (int i = 0; i < list.size(); i++) {
					Staff sp = list.get(i);
					if (i != 0) {
						sp.setFirstLetterVisible(false);
					}
					temp = PinYin.transform(sp.getName()).charAt(0);
					if (temp != preLetter) {
						preLetter = temp;
						if (preLetter > '`' && preLetter < '{') {
							sp.setFirstLetterVisible(true);
						} else {
							preLetter = '#';
						}
					}
				}
			}
			} catch (Throwable e) {
			}
		}
	}
}
