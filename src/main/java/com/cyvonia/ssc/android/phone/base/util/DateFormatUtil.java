/*
 * Two shared date formats, month-day and year-month-day; each pattern ends with a space, so the
 * formatted text ends with one too.
 */
package com.cyvonia.ssc.android.phone.base.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class DateFormatUtil {

	public static final DateFormat SHORT_DATE = new SimpleDateFormat("M月d日 ");

	public static final DateFormat SHORT_DATE_WITH_YEAR = new SimpleDateFormat("yyyy年M月d日 ");
}
