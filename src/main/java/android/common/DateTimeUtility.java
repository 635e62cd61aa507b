package android.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Server times are UTC wall-clock fields held in a local Date; one format serves both directions.
 */
public class DateTimeUtility {
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Formats in the default zone without converting, so a server date goes back unchanged.
	 */
	public static String getDateTimeString(Date date) {
		return getDateTimeString(date, DATE_TIME_FORMAT);
	}

	/**
	 * Locale.US keeps digits and separators ASCII whatever the device locale. A new formatter is
	 * made on each call because SimpleDateFormat is not thread-safe.
	 */
	public static String getDateTimeString(Date date, String format) {
		return new SimpleDateFormat(format, Locale.US).format(date);
	}

	/**
	 * Formats a local instant as its UTC date and time, in the same format as getDateTimeString.
	 */
	public static String convertLocalToUtc2(long localTime) {
		SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(localTime));
	}

	/**
	 * Turns a Date holding UTC wall-clock fields into the local instant, by adding the zone offset.
	 */
	public static Date convertUtcToLocal(Date utcDate) {
		long time = utcDate.getTime();
		// getOffset includes daylight saving at that instant. For example, in UTC+8, a Date
		// reading 10:00 becomes 18:00.
		return new Date(time + TimeZone.getDefault().getOffset(time));
	}

	public static Calendar convertUtcDateToLocalCalendar(Date utcDate) {
		return convertDateToCalendar(convertUtcToLocal(utcDate));
	}

	public static Calendar convertDateToCalendar(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar;
	}
}
