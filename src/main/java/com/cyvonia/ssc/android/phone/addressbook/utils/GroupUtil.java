/*
 * Filters group members by a query and returns a new list in match order, holding each member at
 * most once. A query that starts with a digit, '/' or '+' is treated as a number: dashes and
 * whitespace are stripped, then names are matched first and default mobiles second. Any other
 * query is matched case-insensitively against the name, the initials spelling and the full
 * spelling.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

import com.cyvonia.ssc.android.phone.addressbook.bean.GroupMember;
import com.cyvonia.ssc.android.phone.base.util.StringUtil;

import java.util.ArrayList;
import java.util.Locale;

public class GroupUtil {
    /**
     * 根据号码或姓名搜索群组成员
     */
    public static ArrayList<GroupMember> search(ArrayList<GroupMember> sbList, String str, boolean isSort) {
        ArrayList<GroupMember> filterList = new ArrayList<GroupMember>();

        if(sbList != null){
            // A null sbList gives an empty list, but a null query throws here.
            if (str.matches("^([0-9]|[/+]).*")) {

                // Example: "138-1234 5678" becomes "13812345678" before matching.
                str = str.replaceAll("\\-|\\s", "");

                for (GroupMember pj : sbList) {
                    // The contains check keeps a member from being added twice when both its name
                    // and its number match.
                    if (pj.getName() != null && pj.getName().contains(str) && !filterList.contains(pj))
                        filterList.add(pj);
                }


                for (GroupMember pj : sbList) {
                    if (pj.getDefaultMobile() != null && pj.getDefaultMobile().contains(str) && !filterList.contains(pj))
                        filterList.add(pj);
                }

            } else {
                for (GroupMember pj : sbList) {
                    // In text mode, members missing a name, an initials spelling or a full
                    // spelling are skipped, even if another field would match.
                    if (!StringUtil.isEmpty(pj.getName()) && !StringUtil.isEmpty(pj.getSimpleSpell()) && !StringUtil.isEmpty(pj.getWholeSpell())) {

                        if((pj.getName().toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
                                || pj.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE))
                                || pj.getWholeSpell().toLowerCase(Locale.CHINESE).contains(str.toLowerCase(Locale.CHINESE)))
                                && !filterList.contains(pj)
                                )
                        filterList.add(pj);
                    }
                }
            }
        }
        return filterList;
    }
}
