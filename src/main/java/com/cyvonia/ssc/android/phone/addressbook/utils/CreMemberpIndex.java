/*
 * Fills two inverted indexes for a list of group members. Each member's spelling and name come
 * from the staff record found in the supplied map by the member's staff id, not from the member
 * itself. Entries record the member's position in the member list. The constructor stores the map
 * first, because both passes read it, then clears both indexes and runs the spelling pass before
 * the name pass.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.GroupMember;
import com.cyvonia.ssc.android.phone.addressbook.bean.Staff;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4Str;
import com.cyvonia.ssc.android.phone.addressbook.index.Index4phonetic;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedIndex;
import com.cyvonia.ssc.android.phone.addressbook.index.InvertedPhonetic;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class CreMemberpIndex {
    private ArrayList<GroupMember> contactList;
    private Index4phonetic index4phonetic;
    private Index4Str index4name;
    private HashMap<String,Staff> staffMap;

    public CreMemberpIndex(ArrayList<GroupMember> contactList, Index4phonetic index4phonetic, Index4Str index4name, HashMap<String, Staff> staffMap) {
        this.staffMap = staffMap;
        this.contactList = contactList;
        this.index4phonetic = index4phonetic;
        this.index4name = index4name;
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
        if (contactList != null)
            size = contactList.size();
        for (int i = 0; i < size; ++i) {
            GroupMember s =  contactList.get(i);
            indexItem4phonetic(s, i);
        }
    }

    /**
     * 单个联系人建立倒排序索引
     */
    private void indexItem4phonetic(GroupMember s, int i) {

        // 根据该联系的拼音字符串创建倒排序索引
        String phonetic = staffMap.get(s.getStaffId()).getWholeSpell();
        // Every member's staff id must be present in staffMap. A missing key makes the lookup
        // return null, and the call on that null throws and ends the build partway.
        if (!StringUtil.isEmpty(phonetic)) {
            String[] split = phonetic.split(";");
            // Example: staff spelling "li;si" for the member at position 2 puts ("li", 0, 2) and
            // ("si", 1, 2).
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
        if (contactList != null)
            size = contactList.size();
        for (int i = 0; i < size; ++i) {
            GroupMember s = contactList.get(i);

            indexItem4name(s, i);
        }
    }

    /**
     * 单个联系人建立倒排序索引
     */
    private void indexItem4name(GroupMember s, int index) {
        // 获得该联系的名字字符串
        String name = staffMap.get(s.getStaffId()).getName();
        // The staff-map precondition of the spelling pass applies here too. Positions refer to the
        // member list, not the staff list, so search results must be resolved against the members.
        for (int i = 0; i < name.length(); ++i) {
            // 在字符i出现在串index中
            InvertedIndex inv = new InvertedIndex(i, index);
            index4name.put(name.charAt(i), inv);
        }


    }
}
