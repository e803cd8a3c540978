/*
 * Removes code points in a fixed set of ranges from inserted text. The loop walks by code point,
 * so surrogate pairs are judged whole. It starts copying only at the first match and returns null
 * when nothing matched, which keeps the input unchanged.
 */
package com.cyvonia.ssc.android.phone.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入过滤：去掉表情符号
 */
public class EmojiFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = null;
		// Example: for inserted "ab" + X + "c" where X matches, the builder starts as "ab", X is
		// skipped and "c" is appended, giving "abc". If every code point matches, an empty builder
		// drops the whole insertion.
		for (int i = start; i < end; ) {
			int codePoint = Character.codePointAt(source, i);
			int next = i + Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				if (sb == null) {
					sb = new StringBuilder(source.subSequence(start, i));
				}
			} else if (sb != null) {
				sb.append(source, i, next);
			}
			i = next;
		}
		// null 表示原样接受
		return sb;
	}

	private static boolean isEmoji(int codePoint) {
		return (codePoint >= 0x1F000 && codePoint <= 0x1FAFF)
				|| (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F)
				|| codePoint == 0x200D || codePoint == 0x20E3;
	}
}
