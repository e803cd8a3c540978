/*
 * Derives search strings from a full spelling whose syllables are separated by ';'.
 */
package com.cyvonia.ssc.android.phone.addressbook.utils;

/**
 * 搜索工具类
 */
public class SearchUtil {

    /**
     * 拼音分隔符
     */
    public static final String SPLIT_CHAR = ";";

    /**
     * 根据拼音获取简化拼音(每个词的拼音首字母集合)
     */
    public static String getSimpleSpell(String wholeSpell) {
        // Example: "zhang;san" gives "zs". Empty segments, as in "a;;b", are skipped, and null or
        // empty input gives "".
        String simpleSpell = "";
        if (wholeSpell != null && wholeSpell.length() > 0) {
            String[] enStrs = wholeSpell.split(SPLIT_CHAR);
            for (int i = 0, length = enStrs.length; i < length; i++) {
                if (enStrs[i].length() > 0) {
                    simpleSpell += enStrs[i].charAt(0);
                }
            }
        }
        return simpleSpell;
    }


    /**
     * 将全拼中的分隔符去掉同时转换成字符串<br/>
     * 用于搜索
     */
    public static String getWholeSpell(String wholeSpell) {
        // replaceAll reads SPLIT_CHAR as a regex, but ';' has no special meaning there, so
        // "zhang;san" gives "zhangsan". Null input throws inside the try and is returned as null.
        try {
            return wholeSpell.replaceAll(SPLIT_CHAR, "");
        }
        //避免wholeSpell为null
        catch (Exception e) {
            return wholeSpell;
        }
    }
}
