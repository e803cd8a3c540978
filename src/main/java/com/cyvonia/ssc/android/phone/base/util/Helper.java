package com.cyvonia.ssc.android.phone.base.util;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for reading server JSON replies, progress dialogs, the soft keyboard, number and
 * date formatting, and view tweaks.
 */
public class Helper {
	
	/**
	 * One shared instance; every view given it holds the same object, so changing its fields
	 * changes them for all of those views.
	 */
	public static final RelativeLayout.LayoutParams fillparent = new RelativeLayout.LayoutParams(
			android.view.ViewGroup.LayoutParams.FILL_PARENT,
			android.view.ViewGroup.LayoutParams.FILL_PARENT);
	
	public static final int LIST_PAGE_SIZE = 20;


	/**
	 * Returns the server's "explanation" text, or a fixed message with code 1007 when that key is
	 * absent.
	 */
	public static String getErrReason(JSONObject result) {
		String reason;
		try {
			reason = result.getString("explanation");
		} catch (JSONException e) {
			reason = "无法连接到服务器(错误代码1007)";
		}
		return reason;
	}

	/**
	 * Same as the one-argument form, but the fallback message carries the caller's err code.
	 */
	public static String getErrReason(JSONObject result, int err) {
		String reason;
		try {
			reason = result.getString("explanation");
		} catch (JSONException e) {
			reason = "无法连接到服务器(错误代码" + String.valueOf(err) + ")";
		}
		return reason;
	}

	public static boolean check(JSONObject result) {
		try {
			// Only a value equal to Integer 0 counts as success; a string "0" or a missing key
			// returns false.
			return result.get("retcode").equals(0);
		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Returns 1008 when "retcode" is missing or cannot be read as an int.
	 */
	public static int getErrCode(JSONObject result) {
		try {
			return result.getInt("retcode");
		} catch (JSONException e) {
			e.printStackTrace();
			return 1008;
		}
	}

	/**
	 * Dismisses the passed dialog before creating a new one, so callers must keep the returned
	 * dialog. With a null context, the old dialog is neither dismissed nor replaced and is
	 * returned as is.
	 */
	public static ProgressDialog showProgress(Context activity, ProgressDialog pDialog, String msg, boolean cancelable, boolean canceledOnTouchOutside) {
		if (pDialog != null)
			hideProgress(pDialog, activity);
		if (activity != null) {
			try {
				pDialog = new ProgressDialog(activity);
				pDialog.setMessage(msg);
				pDialog.setCancelable(cancelable);
				pDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
				pDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return pDialog;
	}


	/**
	 * Does nothing if either argument is null; a failing dismiss, such as on a finished window, is
	 * logged and ignored.
	 */
	public static void hideProgress(ProgressDialog pDialog, Context activity) {
		if (activity != null && pDialog != null) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Always two decimals with US grouping: 1234.5 gives "1,234.50".
	 */
	public static String getUSNumberFormat(double number) {
		NumberFormat mFormat = NumberFormat.getIntegerInstance(Locale.US);
		mFormat.setMaximumFractionDigits(2);
		mFormat.setMinimumFractionDigits(2);
		String fee = mFormat.format(number);
		return fee;
	}


	/**
	 * SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
	 */
	public static void showInputMethod(Context context, EditText et) {

		@SuppressWarnings("unused")
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
	}

	/**
	 * The year is dropped only when the time falls in the current year of the default time zone.
	 */
	public static String formatTimeMMddHHmm(long time) {
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(time);
		int tempYear = cal.get(Calendar.YEAR);
		SimpleDateFormat formatter = null;
		if (tempYear == nowYear) {
			formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());

		} else {
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		}
		Date curDate = new Date(time);
		String str = formatter.format(curDate);
		return str;
	}

	public static String formatTimeyyyyMMddHHmm(long time) {
		Calendar cal = Calendar.getInstance();
		int nowYear = cal.get(Calendar.YEAR);
		cal.setTimeInMillis(time);
		int tempYear = cal.get(Calendar.YEAR);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
		Date curDate = new Date(time);
		String str = formatter.format(curDate);
		return str;
	}

	public static String formatTime(long time, String format) {
		Date _date = new Date(time);
		SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
		return formatter.format(_date);
	}

	/**
	 * Trims only when a dot appears after the first character: "12.500" gives "12.5" and "3.00"
	 * gives "3". ".50" is returned unchanged.
	 */
	public static String subZeroAndDot(String s) {
		if (s.indexOf(".") > 0) {
			s = s.replaceAll("0+?$", "");
			s = s.replaceAll("[.]$", "");
		}
		return s;
	}

	/**
	 * Without the symbol, the fullwidth yen sign U+FFE5 is removed and the rest trimmed.
	 */
	public static String formatFreight(double freight, boolean needRmbSymbol) {
		NumberFormat format = NumberFormat.getCurrencyInstance(Locale.CHINA);
		String str = format.format(freight);
		if (!needRmbSymbol) {
			str = str.replace("\uffe5", "").trim();
		}
		return str;
	}

	/**
	 * Values within 0.001 of zero print "0". Others get two decimals, and a leading "." is
	 * prefixed with "0", so 0.5 gives "0.50".
	 */
	public static String formatFreightNone(double freight) {
		String result;
		if (isZero(freight)) {
			result = "0";
		} else {
			DecimalFormat format = new DecimalFormat();
			format.applyPattern("####################.00");
			result = format.format(freight);

			if (!StringUtil.isEmpty(result) && result.length() > 0 && result.startsWith(".")) {
				result = "0" + result;
			}
		}
		return result;
	}


	/**
	 * True only for exactly 11 digits starting with 1.
	 */
	public static boolean isMobileNO(String mobiles) {
		Pattern p = Pattern.compile("^(1)\\d{10}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	public static void hideKeyboard(Context context, EditText edt) {

		InputMethodManager imm;
		try {
			imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt.getWindowToken(), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * && binds tighter than ||, so a coordinate within 0.001 of zero on either axis is enough for
	 * a failed fix.
	 */
	public static boolean isLocFailed(double latitude, double longitude) {
		if (isZero(latitude) || isZero(longitude) || Math.abs(latitude - Double.MIN_VALUE) < 0.001
				&& Math.abs(longitude - Double.MIN_VALUE) < 0.001) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Tolerance 0.001, so 0.0009 counts as zero.
	 */
	public static boolean isZero(double d) {
		return Math.abs(d - 0) < 0.001;
	}

	public static boolean isSame(double d1, double d2) {
		return Math.abs(d1 - d2) < 0.0000001;
	}

	/**
	 * Rounds half up to 6 decimals: 1.23456789 gives 1.234568. Above about 9.2e12 in magnitude,
	 * Math.round saturates at the long range.
	 */
	public static double getLimitNumber(double db) {
		int count = 6;
		long value = Math.round(db * Math.pow(10, count));
		return value / Math.pow(10, count);
	}




	/**
	 * Height comes before width. The view must already have layout params, and the new size
	 * applies at the next layout pass.
	 */
	public static void setHeightAndWidth(View view, int height, int width) {
		view.getLayoutParams().width = width;
		view.getLayoutParams().height = height;
	}


	// 7: both in the current week; 4: different years; 5: different months; 6: different days; 1: same day
	public static int getType4DateDelta(Date timeStar, Date timeEnd) {
		// The week test runs first, so a pair inside the current week wins over the year, month
		// and day checks. Fields are read in the default time zone.
		int type = -1;
		Date now = new Date(System.currentTimeMillis());
		if (DatePeriodUtil.isSameWeek(timeStar, timeEnd) && DatePeriodUtil.isSameWeek(timeEnd, now) && (timeEnd.getDate() - timeStar.getDate()) >= 1) {
			type = 7;
		} else if (timeStar.getYear() != timeEnd.getYear()) {

			type = 4;
		} else if (timeStar.getMonth() != timeEnd.getMonth()) {
			type = 5;
		} else if (timeStar.getDate() != timeEnd.getDate()) {
			type = 6;
		} else {
			type = 1;
		}
		return type;
	}

	public static String getPeriodDayString(Date timefrom, Date timeEnd) {
		int currentyear = new Date(System.currentTimeMillis()).getYear();
		return getPeriodDayString(currentyear, timefrom, timeEnd);
	}

	/**
	 * currentyear must be in Date.getYear() form (year minus 1900), as the two-argument overload
	 * passes it. Unlisted types yield an empty string.
	 */
	public static String getPeriodDayString(int currentyear, Date timefrom, Date timeEnd) {
		StringBuffer subinfo = new StringBuffer();
		int deltaType = Helper.getType4DateDelta(timefrom, timeEnd);
		switch (deltaType) {
		case 7:
			subinfo.append(DatePeriodUtil.getWeekDay(timefrom));
			subinfo.append("到");
			subinfo.append(DatePeriodUtil.getWeekDay(timeEnd));
			break;
		case 1:
			subinfo.append(Helper.getFriendlyTime(timefrom.getTime(), false));
			break;
		case 2:
			subinfo.append(DatePeriodUtil.getDateString(timefrom, currentyear));
			subinfo.append("到");
			subinfo.append(DatePeriodUtil.df_date.format(timeEnd));
			break;
		case 6:
			subinfo.append(DatePeriodUtil.getDateString(timefrom, currentyear));
			subinfo.append("到");
			subinfo.append(DatePeriodUtil.df_only_date.format(timeEnd));
			break;
		case 4:
			subinfo.append(DatePeriodUtil.df_date_year.format(timefrom));
			subinfo.append("到");
			subinfo.append(DatePeriodUtil.df_date_year.format(timeEnd));
			break;
		case 5:
			subinfo.append(DatePeriodUtil.getDateString(timefrom, currentyear));
			subinfo.append("到");
			subinfo.append(DatePeriodUtil.df_date.format(timeEnd));
			break;
		}
		return subinfo.toString();
	}

	/**
	 * Checks run from narrowest to widest: today, yesterday, tomorrow, this week, this year, then
	 * any year. Today with isNeedTime gives only the time.
	 */
	public static String getFriendlyTime(long date, boolean isNeedTime) {
		Date currentDate = new Date(System.currentTimeMillis());
		Date itemDate = new Date(date);
		int type = DatePeriodUtil.isYesterdayOrToday(itemDate);
		if (type == -1) {
			return (isNeedTime ? "" : "今天 ") + (isNeedTime ? getHourAndMin(date) : "");
		} else if (type == 0) {
			return "昨天 " + (isNeedTime ? getHourAndMin(date) : "");
		} else if (type == 1) {
			return "明天 " + (isNeedTime ? getHourAndMin(date) : "");
		} else if (DatePeriodUtil.isSameWeek(itemDate, currentDate)) {
			return DatePeriodUtil.getWeekDay(itemDate) + (isNeedTime ? (" " + getHourAndMin(date)) : "");
		} else if (DatePeriodUtil.isCurrentYear(date)) {
			return DateFormatUtil.SHORT_DATE.format(date) + (isNeedTime ? getHourAndMin(date) : "");
		} else {
			return DateFormatUtil.SHORT_DATE_WITH_YEAR.format(date) + (isNeedTime ? getHourAndMin(date) : "");
		}
	}

	public static String getHourAndMin(long time) {
		// "H" has no leading zero, so 9:05 rather than 09:05.
		SimpleDateFormat format = new SimpleDateFormat("H:mm");
		return format.format(new Date(time));
	}

	public static void hideInputMethod(Context context, EditText et) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/**
	 * Expects at least three "-" separated parts with numeric month and day; otherwise it throws.
	 * Returns local midnight, or 0 if parsing fails.
	 */
	public static long getLongDate(String dateStr) {
		String time = dateStr;
		String[] array = time.split("-");
		String year = array[0];
		int month = Integer.parseInt(array[1]);
		int date = Integer.parseInt(array[2]);
		String timeString = year;
		timeString = timeString + "/" + month;
		timeString = timeString + "/" + date;
		timeString = timeString + " 00:00:00";
		long longtime = 0;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			java.util.Date newdate = sdf.parse(timeString);
			longtime = newdate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longtime;
	}

	/**
	 * Reads fixed positions (year 0-3, month 5-6, day 8-9), so separators may be any single
	 * character. The input needs at least 10 characters and two-digit months and days.
	 */
	public static long getLongDateByZH(String dateStr) {
		String year = dateStr.substring(0, 4);
		int month = Integer.parseInt(dateStr.substring(5, 7));
		int date = Integer.parseInt(dateStr.substring(8, 10));
		String timeString = year;
		timeString = timeString + "/" + month;
		timeString = timeString + "/" + date;
		timeString = timeString + " 00:00:00";
		long longtime = 0;
		SimpleDateFormat sdf;
		try {
			sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			java.util.Date newdate = sdf.parse(timeString);
			longtime = newdate.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return longtime;
	}

	public static void setBackgroundOfVersion(View view, Drawable drawable) {
		// setBackground exists only from API 16; older versions need setBackgroundDrawable.
		if (android.os.Build.VERSION.SDK_INT >= 16) {
			view.setBackground(drawable);

		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	public static boolean getGPSIsOpen(Context context) {
		LocationManager alm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reports the GPS provider only; network location is not considered.
		boolean gpsIsOpen = alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
		return gpsIsOpen;
	}

	// Toggles GPS through a broadcast to the system settings widget
	public static final void openGPS(Context context) {
		Intent GPSIntent = new Intent();
		GPSIntent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");
		GPSIntent.setData(Uri.parse("custom:3"));
		try {
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}


	public static void waitingOff(RelativeLayout bafflePlate) {
		bafflePlate.setVisibility(View.GONE);
	}

	public static void waitingOn(RelativeLayout bafflePlate) {
		bafflePlate.setVisibility(View.VISIBLE);
		// Raises the overlay above its siblings so it covers them while visible.
		bafflePlate.bringToFront();
	}
	
	/**
	 * A null map is ignored.
	 */
	public static void clearMap(HashMap map) {
		if (map != null) {
			map.clear();
		}
	}
}
