/*
 * Pairs one pinyin spelling with the index entries that carry it; Index4phonetic sorts on spell
 * and merges equal spellings' lists.
 */
package com.cyvonia.ssc.android.phone.addressbook.index;

import java.util.ArrayList;

public class InvertedPhonetic {
	String spell;
	ArrayList<InvertedIndex> index;
	
	public String getSpell() {
		return spell;
	}

	public ArrayList<InvertedIndex> getIndex() {
		return index;
	}

	public InvertedPhonetic(String spell, InvertedIndex indexItem) {
		this.spell = spell;
		index=new ArrayList<InvertedIndex>();
		index.add(indexItem);
	}
	
	public InvertedPhonetic(String spell, ArrayList<InvertedIndex> indexList) {
		this.spell = spell;
		// The list is stored as given, so later merges into this entry also change the caller's
		// list.
		this.index = indexList;
	}
	
	public InvertedPhonetic(String spell, int loc, int index) {
		InvertedIndex item=new InvertedIndex(loc, index);
		this.spell = spell;
		this.index =new ArrayList<InvertedIndex>();
		this.index.add(item);
	}
}
