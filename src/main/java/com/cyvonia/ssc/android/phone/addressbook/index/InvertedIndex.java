/*
 * Pairs the two positions of one index hit; the fields are package-private and there are no
 * setters.
 */
package com.cyvonia.ssc.android.phone.addressbook.index;

/**
 * 倒排索引项：index为条目在被索引列表中的位置，loc为字（或拼音）在条目中的位置
 */
public class InvertedIndex {
	int loc;
	int index;

	public InvertedIndex(int loc, int index) {
		this.loc = loc;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public int getLoc() {
		return loc;
	}
}
