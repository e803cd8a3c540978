/*
 * Inverted index from pinyin spellings to entry positions, held in a list sorted by spelling. put
 * binary-searches for the slot and either inserts a new spelling or appends to the list of an
 * equal one. find treats its argument as a prefix and gathers the indexes of every spelling from
 * the prefix's lower bound up to the last spelling below prefix + "z". findByMultiPhonetic runs
 * find once per syllable and intersects the results, so only entries whose syllables sit at
 * consecutive positions remain.
 */
package com.cyvonia.ssc.android.phone.addressbook.index;

import java.util.ArrayList;

public class Index4phonetic {

    /**
     * Appended to a prefix to form its upper bound, so "c" covers spellings sorting below "cz".
     */
    private static final String HighChar = "z";

    // sorted by spell
    private ArrayList<InvertedPhonetic> table;

    public Index4phonetic() {
        table = new ArrayList<InvertedPhonetic>();
    }

    /**
     * 按顺序查找多个拼音,保留拼音连续出现的索引,结果中相同索引只保留一个.
     */
    public ArrayList<InvertedIndex> findByMultiPhonetic(String[] s)
            throws NullStringException {

        ArrayList<InvertedIndex> index = null;
        int len = s.length;
        // s needs at least one element, because s[0] is read unchecked; passing false keeps up to
        // two entries per index, so positions are still there for merge.
        ArrayList<InvertedIndex> combine = find(s[0], false); // the first chinese
        for (int i = 1; i < len; ++i) {
            if (combine == null)
                return null;
            // An empty intersection stops early, and uniqInvertedIndex then returns null for the
            // empty list.
            if (combine.size() == 0)// size==0:for example: ab,[a:1,3][b:4],
                break;
            ArrayList<InvertedIndex> temp = find(s[i], false);

            if (temp == null)
                return null;
            merge(combine, temp, i); // combine=combine intersect temp
        }
        // keep one when index is same.
        index = Index4Str.uniqInvertedIndex(combine, true);
        return index;
    }

    /**
     * Removes from combine, in place, every entry for which temp has no entry with the same index
     * at loc + num; e.g. for ["zhang","san"], index 7 at loc 0 survives when temp has index 7 at
     * loc 1.
     */
    private void merge(ArrayList<InvertedIndex> combine,
                       ArrayList<InvertedIndex> temp, int num) {

        for (int i = 0; i < combine.size(); ++i) {
            boolean alone = true;
            InvertedIndex key = combine.get(i);
            for (int j = 0; j < temp.size(); ++j) {
                InvertedIndex value = temp.get(j);
                // num表示temp和combine对应的拼音相差几个字.

                if (key.index == value.index && key.loc == (value.loc - num)) {

                    alone = false;
                    break;
                }
            }
            if (alone) {
                combine.remove(i);
                // Steps back so the element shifted into slot i is not skipped.
                --i;
            }
        }
    }


    /**
     * find specific pinyin in index4phonetic,return list<index> of this pinyin.
     *
     * @param string
     * @return
     * @throws NullStringException
     */
    public ArrayList<InvertedIndex> find(String string, boolean ignoreloc) throws NullStringException {
        ArrayList<InvertedIndex> index = null;
        if (string == null || string.length() == 0)
            throw new NullStringException();

        // For table [ba, bo, ca, co] and "c", the lower bound is 2 and the upper search returns 4
        // because "co" < "cz"; the clamp below makes the range 2..3.
        int[] location = similar(string);
        if (location == null)
            return null;
        if (location[1] == table.size())
            location[1] = table.size() - 1;
        // -1 means every spelling sorts above the bare prefix: [ca] with "c" gives -1..1, clamped
        // to 0..0.
        if (location[0] == -1)
            location[0] = 0;

        index = new ArrayList<InvertedIndex>();
        // If the prefix lies above every spelling, 4..4 is clamped to 4..3, the loop does not run,
        // and the empty list becomes null.
        for (int i = location[0]; i <= location[1] && i > -1; ++i) {
            index.addAll(table.get(i).getIndex());
        }
        index = Index4Str.uniqInvertedIndex(index, ignoreloc);
        return index;
    }

    /**
     * put an index to the table. find key, binary search, if there is no key,
     * insert one new and add index to the value.
     *
     * @param convert
     */
    public void put(InvertedPhonetic convert) {

        PhoneticInsertSign tmp = null;
        try {
            tmp = getInsertLocation(convert);
        } catch (Exception e) {
            return;
        }
        // Inserting at the lower bound keeps the list sorted: "bo" into [ba, ca] lands at 1.
        if (tmp.isInsert)
            table.add(tmp.loc, convert);
        else
            table.get(tmp.loc).index.addAll(convert.index);
    }

    private PhoneticInsertSign getInsertLocation(InvertedPhonetic convert)
            throws Exception {
        PhoneticInsertSign phoneticInsertSign = null;
        String s = convert.spell;
        int tmploc = similarLoc(s, true);
        // -1 means the table is empty or every spelling sorts after s, so s goes first.
        if (tmploc == -1)
            phoneticInsertSign = new PhoneticInsertSign(0, true);
        else if (tmploc == table.size()
                || table.get(tmploc).spell.compareTo(s) != 0)
            phoneticInsertSign = new PhoneticInsertSign(tmploc, true);
        else if (table.get(tmploc).spell.compareTo(s) == 0)
            phoneticInsertSign = new PhoneticInsertSign(tmploc, false);
        else
            throw new Exception("binary search error");
        return phoneticInsertSign;
    }

    /**
     * 当前词典中以spell开头的所有拼音的位置范围
     *
     * @param spell
     * @return
     */
    private int[] similar(String spell) {
        int[] same = new int[2];

        same[0] = similarLoc(spell, true);
        same[1] = similarLoc(spell, false);

        // The lower bound passes the upper when no spelling starts with the prefix: [ba, da] with
        // "c" gives 1 and 0.
        if (same[0] > same[1])
            return null;
        else
            return same;
    }

    /**
     * binary search in table: islow gives the lower bound of spell, otherwise
     * the last position not above spell + HighChar.
     */
    private int similarLoc(String spell, boolean islow) {
        String str = null;
        if (islow)
            str = spell;
        else
            str = spell + HighChar;

        int l = 0;
        int h = table.size() - 1;
        int loc = -1;

        // 1,table is empty; 2,spell < table lowest ; example:ca;[co]
        if (table.size() == 0
                || table.get(0).spell.compareTo(str) > 0)
            return loc;
        else if (table.get(h).spell.compareTo(str) < 0)// 3,spell > table highest
            return h + 1;

        int mid;
        int result_l = -1;
        int result_h = table.size();
        // result_l tracks the highest position known below str and result_h the lowest at or above
        // it; when they are adjacent, they give the first spelling >= str and the last one < str.
        while (result_h - result_l > 1) {
            mid = (l + h) / 2;
            int tmp = str.compareTo(table.get(mid).spell);
            if (tmp > 0) {
                result_l = mid;
                l = mid + 1;
            } else {
                result_h = mid;
                h = mid - 1;
            }
        }
        if (islow)
            return result_h;
        else
            return result_l;
    }

    public void clear() {
        if (table != null)
            table.clear();
    }

}
