/*
 * Converts between Chinese text and semicolon-separated pinyin. transform maps each character
 * through pinyin4j with lowercase, toneless, v-for-ü output, while splitConsecutiveSpell segments
 * typed letters by memoized backtracking over a syllable set that getSyllables builds once, on
 * first use.
 */
package com.cyvonia.ssc.android.phone.addressbook.index;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.HashSet;
import java.util.Set;

/**
 * 汉字转拼音，拼音之间以";"分隔
 */
public class PinYin {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}
	/** 所有合法拼音音节 */
	private static Set<String> syllables;

	/**
	 * 每个汉字取一个读音，连续的非汉字字符原样保留为一节，例如 "张三" 得到 "zhang;san"
	 */
	public static String transform(String str) {
		StringBuilder sb = new StringBuilder();
		boolean inOther = false;
		for (int i = 0; i < str.length(); i++) {
			String spell = spell(str.charAt(i));
			// Characters without a reading stay together in one run: "ab张" gives "ab;zhang", and a
			// character with a reading ends the run.
			if (spell == null && inOther) {
				sb.append(str.charAt(i));
				continue;
			}
			if (sb.length() > 0)
				sb.append(';');
			sb.append(spell == null ? String.valueOf(str.charAt(i)) : spell);
			inOther = spell == null;
		}
		return sb.toString();
	}

	private static String spell(char c) {
		try {
			String[] spells = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// A character with several readings takes the first one pinyin4j lists; an exception
			// and no reading both yield null.
			if (spells != null && spells.length > 0)
				return spells[0];
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * 把连续输入的拼音拆成音节，例如 "zhangsan" 得到 "zhang;san"；首字母（如 "zs"）拆成 "z;s"。
	 * 无法拆分时原样返回
	 */
	public static String splitConsecutiveSpell(String str) {
		String result = split(str, 0, new HashSet<Integer>());
		return result == null ? str : result;
	}

	/** 优先整音节，其次音节前缀；failed记录无法拆分的位置 */
	private static String split(String str, int start, Set<Integer> failed) {
		if (start == str.length())
			return "";
		if (failed.contains(start))
			return null;
		for (int pass = 0; pass < 2; pass++) {
			// Heads are tried longest first and at most six letters, so "xian" is taken whole
			// before "xi;an" is considered.
			for (int end = Math.min(str.length(), start + 6); end > start; end--) {
				String head = str.substring(start, end);
				// Pass 1 accepts any syllable prefix when no whole syllables fit, so "zhs" splits
				// into "zh;s".
				if (pass == 0 ? getSyllables().contains(head) : isPrefix(head)) {
					String rest = split(str, end, failed);
					if (rest != null)
						return rest.length() == 0 ? head : head + ";" + rest;
				}
			}
		}
		// Remembering a failed start stops other branches from exploring it again, which keeps the
		// backtracking from growing exponentially.
		failed.add(start);
		return null;
	}

	private static boolean isPrefix(String head) {
		for (String s : getSyllables()) {
			if (s.startsWith(head))
				return true;
		}
		return false;
	}

	/**
	 * Synchronized so the scan of all 20902 characters from U+4E00 to U+9FA5 runs once even with
	 * concurrent first callers.
	 */
	private static synchronized Set<String> getSyllables() {
		if (syllables == null) {
			Set<String> set = new HashSet<String>();
			for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
				String spell = spell(c);
				if (spell != null)
					set.add(spell);
			}
			syllables = set;
		}
		return syllables;
	}
}
