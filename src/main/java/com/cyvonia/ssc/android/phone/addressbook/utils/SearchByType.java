/*
 * Turns hits from the name and spelling inverted indexes into staff records. Each hit's stored
 * position is used as an index into the staff list given to the constructor. That list must
 * therefore be the same one, in the same order, that the indexes were built from. Number search
 * instead scans the list for a phone that contains the query. The name and spelling searches
 * return null, not an empty list, when the index is missing, the index throws NullStringException,
 * or the index returns no list.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import android.util.Log;

import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedIndex;
import com.cyvonia.ssc.android.phone.addressbook.index.NullStringException;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;

public class SearchByType {
	private ArrayList<Staff> conList = null;
	private ArrayList<Staff> result = null;

	/**
	 * 以所有联系人为参数创建搜索器
	 * 
	 * @param conList 所有联系人
	 */
	public SearchByType(ArrayList<Staff> conList) {
		this.conList = conList;

		result = new ArrayList<Staff>();
	}

	public ArrayList<Staff> getByName(String name, Index4Str index4name) {

		ArrayList<Staff> result = null;

		if (index4name != null) {
			ArrayList<InvertedIndex> find = null;
			try {
				// A NullStringException from the index ends the search with a null result.
				find = index4name.find(name);
			} catch (NullStringException e) {
				return result;
			}
			
			
			
			if(find == null){
				Log.e("find","find == null");
			}
			else {
				result = new ArrayList<Staff>();

				int size = find.size();
				for (int i = 0; i < size; i++) {

					// Hits are added in the order the index returns them, with repeats kept.
					result.add(conList.get(find.get(i).getIndex()));
				}

				Log.e("result", "" + result.size());

			}
		}

		return result;
	}

	/*
	 * 通过拼音检索符合条件的元素
	 */
	public ArrayList<Staff> getByPhonetic(String phonetic,
			Index4phonetic index4phonetic) {
		ArrayList<Staff> result = null;
		if (index4phonetic == null) {

			Log.e("1", "index4phonetic == null");
		} else {
			ArrayList<InvertedIndex> find = null;
			
			try {
				// A query containing ';' is split into segments and passed to findByMultiPhonetic.
				// Any other query goes to find with true.
				if (phonetic.indexOf(";") != -1) {
					String[] split = phonetic.split(";");
					find = index4phonetic.findByMultiPhonetic(split);
					if (find == null) {
						Log.e("2", "find is null");
					}
				} else {
					find = index4phonetic.find(phonetic, true);
					if (find == null) {
						Log.e("3", "find is null");
					}
				}
				
				if(find == null)
					return result;
			} catch (NullStringException e) {
				Log.e("3", "NullStringException ");
				return result;
			}
			
			result = new ArrayList<Staff>();

			int size = find.size();
			for (int i = 0; i < size; ++i) {
				result.add(conList.get(find.get(i).getIndex()));
			}
			if (result == null) {
				Log.e("4", "result is null");
			}

		}

		return result;
	}

	/**
	 * 根据手机查找
	 * 
	 * @param phoneNO 手机号码（可为部分号码）
	 * @return 号码中包含该字符串的职员
	 */
	public ArrayList<Staff> getByMobile(String phoneNO) {
		
		ArrayList<Staff> result = new ArrayList<Staff>();
		Staff c = null;
		// conList must not be null. Null staff and staff without a phone are skipped.
		for (int i = 0; i < conList.size(); i++) {
			c = conList.get(i);
			// phoneNO is matched as a plain substring, so an empty phoneNO matches every staff
			// member who has a phone.
			if (c != null && !StringUtil.isEmpty(c.getPhone()) && c.getPhone().indexOf(phoneNO) != -1)
				result.add(c);
		}
		return result;
	}
}
