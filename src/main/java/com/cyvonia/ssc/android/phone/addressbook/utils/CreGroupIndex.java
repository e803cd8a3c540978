/*
 * Fills two shared inverted indexes from a list of groups. One index takes the semicolon-separated
 * spelling segments of each group and the other takes each character of its name. Every entry
 * records the group's position in the list. The constructor clears both indexes and then runs the
 * spelling pass before the name pass, so afterwards the indexes describe only this list. Search
 * code turns those positions back into groups, so it must read from this same list in the same
 * order.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.Group;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedIndex;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedPhonetic;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;

public class CreGroupIndex {
    private ArrayList<Group> contactList;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;

    public CreGroupIndex(ArrayList<Group> contactList,
                         Index4phonetic index4phonetic, Index4Str index4name) {
        this.contactList = contactList;
        this.index4phonetic = index4phonetic;
        this.index4name = index4name;
        // Clearing first means that reusing the same index objects for a new list drops the
        // entries left by the previous list.
        this.index4phonetic.clear();
        this.index4name.clear();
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
            Group s = contactList.get(i);
            indexItem4phonetic(s, i);
        }
    }

    /**
     * 单个联系人建立倒排序索引
     */
    private void indexItem4phonetic(Group s, int i) {

        // 根据该联系的拼音字符串创建倒排序索引
        String phonetic = s.getWholeSpell();

        if (!StringUtil.isEmpty(phonetic)) {
            // Example: a spelling of "zhang;san" for the group at position 4 puts ("zhang", 0, 4)
            // and ("san", 1, 4). Here 0 and 1 are segment positions. A null or empty spelling adds
            // nothing.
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
            Group s = contactList.get(i);

            indexItem4name(s, i);
        }
    }

    /**
     * 单个联系人建立倒排序索引
     */
    private void indexItem4name(Group s, int index) {

        // 获得该联系的名字字符串
        String name = s.getName();
        // A null name throws here and stops the build. An empty name adds nothing. Example: the
        // name "ab" at position 3 puts 'a' with (0, 3) and 'b' with (1, 3).
        for (int i = 0; i < name.length(); ++i) {
            // 在字符i出现在串index中
            InvertedIndex inv = new InvertedIndex(i, index);
            index4name.put(name.charAt(i), inv);
        }
    }
}
