/*
 * Fills two inverted indexes from a staff list. One index takes the semicolon-separated spelling
 * segments and the other takes each character of the name. Every entry records the staff member's
 * position in the list. The constructor runs the spelling pass and then the name pass. It does not
 * clear the indexes first, so the new entries are added to whatever the passed indexes already
 * hold.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedIndex;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedPhonetic;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;

public class CreIndex {
	private ArrayList<Staff> contactList;
	private Index4phonetic index4phonetic;
	private Index4Str index4name;

	public CreIndex(ArrayList<Staff> contactList,
			Index4phonetic index4phonetic, Index4Str index4name) {
		this.contactList = contactList;
		this.index4phonetic = index4phonetic;
		this.index4name = index4name;

		createIndex4Phonetic(); // 创建拼音索引
		createIndex4Name(); // 创建姓名索引
	}

	/**
	 * 创建基于拼音的倒排序索引
	 */
	public void createIndex4Phonetic() {
		int size = 0;
		if(contactList != null)
			size = contactList.size();

		for (int i = 0; i < size; ++i) {
			Staff s = contactList.get(i);
			indexItem4phonetic(s, i);
		}
	}

	/**
	 * 单个联系人建立倒排序索引
	 */
	private void indexItem4phonetic(Staff s, int i) {

		// 根据该联系的拼音字符串创建倒排序索引
		String phonetic = s.getWholeSpell();

		if (!StringUtil.isEmpty(phonetic)) {
			// Each segment is put with its segment position j and the staff position i. Example:
			// "li;si" at position 2 gives ("li", 0, 2) and ("si", 1, 2).
			String[] split = phonetic.split(";");

			for (int j = 0; j < split.length; ++j) {
				// 在字符j出现在串i中
				InvertedPhonetic inv = new InvertedPhonetic(split[j], j, i);
				index4phonetic.put(inv);
			}
		}
	}

	/**
	 * 创建基于联系人姓名（每个字）的倒排序索引
	 */
	public void createIndex4Name() {
		int size = 0;
		if(contactList != null)
			size = contactList.size();

		for (int i = 0; i < size; ++i) {
			Staff s = contactList.get(i);

			indexItem4name(s, i);
		}
	}

	/**
	 * 单个联系人建立倒排序索引
	 */
	private void indexItem4name(Staff s, int index) {

		// 获得该联系的名字字符串
		String name = s.getName();
		// A null name throws and ends the build partway. Each character is put with its offset in
		// the name and the staff position.
		for (int i = 0; i < name.length(); ++i) {
			// 在字符i出现在串index中
			InvertedIndex inv = new InvertedIndex(i, index);
			index4name.put(name.charAt(i), inv);
		}
	}
}
