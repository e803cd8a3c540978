/*
 * Single-method callback that hands one character to its implementer.
 */
package com.cyvonia.ssc.android.phone.utils.choosemember.util;

public interface FirstVisibleOnScroll {
	public void onScroll(char isletter);
}
