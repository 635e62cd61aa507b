/*
 * Formats Calendar values as time, date, weekday and elapsed-time strings, and compares them by
 * day and hour. init must run first: it keeps the Context used for the day, hour, minute and now
 * strings and loads the weekday names that getWeek indexes. A null Calendar gives empty text or
 * false, except in getWeek, which returns the first weekday name.
 */
package com.obrevan.shiju.utils;

import android.content.Context;

import com.obrevan.shiju.R;

import java.util.Calendar;

public class CalendarUtils {

	private static Context mContext;
	
	private static String[] weeks;

	public static void init(Context context) {
		mContext = context;
		weeks = context.getResources().getStringArray(R.array.weeks_array);
	}

	public static String getHM(Calendar cal) {
		if (cal == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(16);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minutes = cal.get(Calendar.MINUTE);
		// Pads each field to two digits, so hour 9 and minute 5 give 09:05.
		sb.append(hour < 10 ? ("0" + hour) : hour).append(":").append(minutes < 10 ? "0" + minutes : minutes);
		return sb.toString();
	}

	/**
	 * 获取日期
	 * 
	 * @param cal
	 * @return String
	 */
	public static String getYMD(Calendar cal) {
		if (cal == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(16);
		// Calendar.MONTH counts from 0, hence the +1; month and day are not zero-padded, so month
		// index 2 and day 7 end the text with 3/7.
		sb.append(cal.get(Calendar.YEAR)).append("/").append((cal.get(Calendar.MONTH) + 1)).append("/").append(cal.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}

	/**
	 * 获取日期
	 * 
	 * @param cal
	 * @return String
	 */
	public static String getYMD_1(Calendar cal) {
		if (cal == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(16);
		sb.append(cal.get(Calendar.YEAR)).append(".").append((cal.get(Calendar.MONTH) + 1)).append(".").append(cal.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}
	
	/**
	 * 获取日期
	 * 
	 * @param cal
	 * @return String
	 */
	public static String getYMD_2(Calendar cal) {
		if (cal == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(16);
		sb.append(cal.get(Calendar.YEAR)).append("-").append((cal.get(Calendar.MONTH) + 1)).append("-").append(cal.get(Calendar.DAY_OF_MONTH));
		return sb.toString();
	}

	/**
	 * 是否是同一天
	 * 
	 * @param calendar1
	 * @param calendar2
	 */
	public static boolean isSameToday(Calendar calendar1, Calendar calendar2) {
		if (calendar1 != null && calendar2 != null) {
			return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) && calendar1.get(Calendar.MONTH) == calendar2.get(Calendar.MONTH)
					&& calendar1.get(Calendar.DAY_OF_MONTH) == calendar2.get(Calendar.DAY_OF_MONTH);
		} else {
			return false;
		}
	}

	/**
	 * 是否是同一小时
	 * 
	 * @param calendar1
	 * @param calendar2
	 */
	public static boolean isSameHour(Calendar calendar1, Calendar calendar2) {
		if (calendar1 != null && calendar2 != null) {
			return isSameToday(calendar1, calendar2) && calendar1.get(Calendar.HOUR_OF_DAY) == calendar2.get(Calendar.HOUR_OF_DAY);
		} else {
			return false;
		}
	}

	public static boolean isPast(Calendar calendar) {
		if (calendar != null) {
			// True only when the time is strictly before now; a time equal to now gives false.
			return System.currentTimeMillis() - calendar.getTimeInMillis() > 0;
		}
		return false;
	}

	public static boolean isToadyToBefore(Calendar calendar) {
		// Any time on today's date gives false, even one already past; only earlier days give
		// true.
		if (calendar != null && !isSameToday(calendar, Calendar.getInstance())) {
			return calendar.getTimeInMillis() - System.currentTimeMillis() < 0;
		}
		return false;
	}

	/**
	 * 时间比较 开始时间小于结束时间
	 * @param startCalendar
	 * @param endCalendar
	 */
	public static boolean compareToCalendar(Calendar startCalendar, Calendar endCalendar) {
		// Two times on the same day give false even when start comes before end, so only a start
		// on an earlier day than end returns true.
		if (startCalendar != null && endCalendar != null && !isSameToday(startCalendar, endCalendar)) {
			return startCalendar.getTimeInMillis() - endCalendar.getTimeInMillis() < 0;
		}
		return false;
	}

	/**
	 * 获取时间是星期
	 */
	public static String getWeek(Calendar calendar) {
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so it maps to indexes 0 to 6 of the loaded array.
		return calendar == null ? weeks[0] : weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 获取时间差
	 * 
	 * @param startCalendar
	 * @param endCalendar
	 */
	public static String getDateDistance(Calendar startCalendar, Calendar endCalendar) {
		if (startCalendar != null && endCalendar != null) {
			// Whole minutes between the two times, split into days, hours and minutes with zero
			// parts left out: 1500 minutes gives 1 day, 1 hour and 0 minutes, so only the day and
			// hour parts print; a negative gap or one under a minute gives empty text.
			int minute = (int) ((endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis()) / 1000 / 60);
			int day = minute / 60 / 24;
			int hour = minute / 60 % 24;
			int minutes = minute % 60;

			StringBuilder sb = new StringBuilder(32);
			sb.append(day <= 0 ? "" : (day + mContext.getString(R.string.day))).append(hour <= 0 ? "" : (hour + mContext.getString(R.string.hours)))
					.append(minutes <= 0 ? "" : (minutes + mContext.getString(R.string.minute)));
			return sb.toString();
		}
		return "";
	}


	/**
	 * 获取评论时间
	 * 
	 * @param context
	 * @param createCalendar
	 */
	public static String getCommentTime(Context context, Calendar createCalendar) {
		Calendar nowCal = Calendar.getInstance();
		String dateStr;
		if (isSameToday(createCalendar, nowCal)) {

			if (isSameHour(createCalendar, nowCal)) {
				// Within the same hour the minute fields can be subtracted directly; a gap of 0
				// shows the now text, which comes from the init Context rather than the one passed
				// in.
				int minute = nowCal.get(Calendar.MINUTE) - createCalendar.get(Calendar.MINUTE);

				dateStr = (minute <= 0 ? mContext.getString(R.string.now) : context.getString(R.string.before_minute, minute));

			} else {
				// This is a difference of fields, not of elapsed time: created at 10:59 and read
				// at 11:02, it shows 1 hour.
				int hour = nowCal.get(Calendar.HOUR_OF_DAY) - createCalendar.get(Calendar.HOUR_OF_DAY);

				dateStr = context.getString(R.string.before_hour, hour);
			}
		} else {
			dateStr = getYMD_2(createCalendar);
		}
		return dateStr;
	}
}
