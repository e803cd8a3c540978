package com.cyvonia.ssc.android.phone.addressbook.index;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Maps each character to the (index, loc) entries where it occurs. A find keeps only the entries
 * where the query's characters sit at consecutive positions of the same index.
 */
public class Index4Str {

	private int findType = Const.FIND_ANY_CHAR;
	/**
	 * the map that store Index value , the key is "String.valueOf(char)".
	 */
	private HashMap<String, ArrayList<InvertedIndex>> map;

	public Index4Str() {
		map = new HashMap<String, ArrayList<InvertedIndex>>();
	}

	/**
	 * find by single char, return a copy of the stored list; if map not
	 * contains char, return null.
	 * 
	 * @param c
	 *            : character
	 * 
	 * @return ArrayList<InvertedIndex>
	 * 
	 */
	private ArrayList<InvertedIndex> findByChar(char c) {
		ArrayList<InvertedIndex> tmp = null;
		String key = String.valueOf(c);
		if (map.containsKey(key)) {
			// Clone so that merge's removals work on a copy and leave the stored list intact. The
			// InvertedIndex objects are still shared.
			tmp = (ArrayList<InvertedIndex>) map.get(key).clone();
		}
		return tmp;
	}

	// the method is to remove InvertedIndex which have the same index, keeping
	// the first; if flag is false, a second element with the same index is kept
	// too.
	public static ArrayList<InvertedIndex> uniqInvertedIndex(
			ArrayList<InvertedIndex> map, boolean ignoreloc) {
		ArrayList<InvertedIndex> mapAfterRemove = null;
		Set<Integer> set = new HashSet<Integer>();
		HashMap<Integer, Integer> mapIndexLoc = new HashMap<Integer, Integer>();
		// A null or empty input returns null, not an empty list, so find reports "no match" as
		// null.
		if (map != null && map.size() != 0) {
			mapAfterRemove = new ArrayList<InvertedIndex>();
			Iterator<InvertedIndex> iter = map.iterator();
			while (iter.hasNext()) {
				InvertedIndex element = iter.next();
				if (set.add(element.getIndex()))
					mapAfterRemove.add(element);
				else {
					// With ignoreloc false, exactly one extra entry per index is kept. For
					// example, indexes [5,5,5] become [5,5].
					if (!ignoreloc && !mapIndexLoc.containsKey(element.getIndex())) {
						mapAfterRemove.add(element);
						mapIndexLoc.put(element.getIndex(), element.getLoc());
					}
				}
			}

		}
		return mapAfterRemove;
	}

	/**
	 * find by multiply char: keeps the indexes whose chars appear one after
	 * another in the same entry. Returns null if any char is not in the map.
	 * 
	 */
	private ArrayList<InvertedIndex> findByMultiChar(String s) {

		int len = s.length();
		ArrayList<InvertedIndex> combine = findByChar(s.charAt(0)); // the first
		// char
		for (int i = 1; i < len; ++i) {
			if (combine == null)
				return null;
			// An empty intersection stops early. find then turns it into null through
			// uniqInvertedIndex.
			if (combine.size() == 0)// size==0:for example: ab,[a:1,3][b:4],
				break;
			ArrayList<InvertedIndex> temp = findByChar(s.charAt(i));
			if (temp == null)
				return null;

			merge(combine, temp, i); // combine=combine intersect temp
		}
		return combine;
	}

	/**
	 * combine=combine intersect (temp with key num) 意思是,查询的字符串,按顺序的,他们的索引有一部分是相同的,应该将这一部分的相同索引结果留下来
	 * 之前字符的集合和当前字符的集合中,两个索引相同,而且位置相同的可以被留下来,说明这个词语确实是存在的.
	 */
	private void merge(ArrayList<InvertedIndex> combine,
			ArrayList<InvertedIndex> temp, int num) {
		for (int i = 0; i < combine.size(); ++i) {
			boolean alone = true;
			InvertedIndex key = combine.get(i);
			for (int j = 0; j < temp.size(); ++j) {
				InvertedIndex value = temp.get(j);
				// num表示temp和combine对应的字符相差几个字.
				if (key.index == value.index && key.loc == (value.loc - num)) {
					alone = false;
					break;
				}
			}
			if (alone) {
				combine.remove(i);
				// Step back because remove shifted the next element into slot i.
				--i;
			}
		}
	}

	/**
	 * @param string
	 *            : the target find
	 * 
	 * @throws NullStringException
	 */
	private ArrayList<InvertedIndex> find(String string, int findType)
			throws NullStringException {
		ArrayList<InvertedIndex> list=null;
		// A null or empty query throws instead of returning null.
		if (string == null || string.length() == 0)
			throw new NullStringException();

		if (string.length() == 1) {
			list = findByChar(string.charAt(0));
			// keep one when index is same
			list=uniqInvertedIndex(list, true);
			return list;
		}

		list = findByMultiChar(string);
		// keep one when index is same.
		list=uniqInvertedIndex(list, true);

		return list;

	}

	/**
	 * @param string
	 *            : the target find
	 * 
	 * @throws NullStringException
	 */
	public ArrayList<InvertedIndex> find(String string)
			throws NullStringException {
		return this.find(string, findType);
	}

	/**
	 * insert an item to the map at the tail
	 * 
	 * @param c
	 *            : map key
	 * 
	 * @param i
	 *            : InvertedIndex Value
	 */
	public void put(char c, InvertedIndex i) {
		String key = String.valueOf(c);
		if (map.containsKey(key))
			map.get(key).add(i);
		else {
			ArrayList<InvertedIndex> tmp = new ArrayList<InvertedIndex>();
			tmp.add(i);
			this.map.put(key, tmp);
		}

	}

	public void clear() {
		if (map != null)
			map.clear();
	}

}
