/*
 * Classifies and formats dates relative to the current day, week and year, using the default
 * Calendar and time zone. Day and week checks both go through dayStart, which moves a time to noon
 * of its day. weekStart then steps that noon back to Monday, so two times match when they fall in
 * the same day or the same week.
 */
package com.cyvonia.ssc.android.phone.base.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期区间的判断与显示
 */
public class DatePeriodUtil {

	public static final DateFormat df_date = new SimpleDateFormat("M月d日");
	public static final DateFormat df_only_date = new SimpleDateFormat("d日");
	public static final DateFormat df_date_year = new SimpleDateFormat("yyyy年M月d日");

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Sunday is 1 and Saturday is 7.
	 */
	private static final String[] WEEK_DAYS = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** 同一周(周一为一周的第一天) */
	public static boolean isSameWeek(Date date1, Date date2) {
		return weekStart(date1) == weekStart(date2);
	}

	public static String getWeekDay(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return WEEK_DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** currentyear 为 Date.getYear() 的值：同年不显示年份 */
	public static String getDateString(Date date, int currentyear) {
		// currentyear must use the same scale as Date.getYear(), which counts years from 1900
		// rather than giving a calendar year.
		return date.getYear() == currentyear ? df_date.format(date) : df_date_year.format(date);
	}

	/** -1 今天，0 昨天，1 明天，2 其他 */
	public static int isYesterdayOrToday(Date date) {
		// Two noons are compared and the gap is rounded to whole days, which absorbs a
		// daylight-saving hour. For example, 23:00 yesterday against 01:00 now gives -86,400,000
		// ms, which is -1 day, so the method returns 0.
		long days = Math.round((dayStart(date.getTime()) - dayStart(System.currentTimeMillis())) / (24.0 * 60 * 60 * 1000));
		if (days == 0) {
			return -1;
		} else if (days == -1) {
			return 0;
		} else if (days == 1) {
			return 1;
		}
		return 2;
	}

	public static boolean isCurrentYear(long time) {
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(time);
		return cal.get(Calendar.YEAR) == year;
	}

	/**
	 * Despite the name, this returns noon of the given day; the callers here only subtract it or
	 * step back from it.
	 */
	private static long dayStart(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 12);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	private static long weekStart(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(dayStart(date.getTime()));
		// Sunday (1) steps back 6 days, Monday (2) steps back 0 and Saturday (7) steps back 5, so
		// the result is always Monday noon.
		cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		return cal.getTimeInMillis();
	}
}
