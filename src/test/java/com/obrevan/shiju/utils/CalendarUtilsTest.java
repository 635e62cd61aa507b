/*
 * Checks the CalendarUtils helpers under Robolectric. The first test runs fixed calendars from
 * at() through the formatters and the day comparison. The second builds times relative to the real
 * clock, so its expected labels are computed from the current minute and hour rather than written
 * out.
 */
package com.obrevan.shiju.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

/** The dates, durations and comment times the screens show, with the weekday names loaded at start. */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilsTest {
    /**
     * The month is 1-based here and is converted to Calendar's 0-based month. clear() drops the
     * current seconds and milliseconds, so two calls with the same arguments give the same instant
     * and durations come out in whole minutes.
     */
    private static Calendar at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar;
    }

    @Test
    public void partyDatesAndDurations() {
        Calendar begin = at(2026, 12, 13, 9, 5);
        assertEquals("2026/12/13\t周日\t09:05", CalendarUtils.getYMD(begin) + "\t" + CalendarUtils.getWeek(begin) + "\t" + CalendarUtils.getHM(begin));
        assertEquals("周六", CalendarUtils.getWeek(at(2026, 12, 19, 0, 0)));
        assertEquals("2026.1.2", CalendarUtils.getYMD_1(at(2026, 1, 2, 0, 0)));
        // Units with nothing in them are left out.
        assertEquals("1天2小时5分钟", CalendarUtils.getDateDistance(begin, at(2026, 12, 14, 11, 10)));
        // 09:05 to 12:05 is 0 days, 3 hours and 0 minutes, so only the hours are printed.
        assertEquals("3小时", CalendarUtils.getDateDistance(begin, at(2026, 12, 13, 12, 5)));
        // A start before the end only counts on another day.
        assertTrue(CalendarUtils.compareToCalendar(begin, at(2026, 12, 14, 0, 0)));
        assertFalse(CalendarUtils.compareToCalendar(begin, at(2026, 12, 13, 23, 0)));
        assertFalse(CalendarUtils.compareToCalendar(at(2026, 12, 14, 0, 0), begin));
    }

    @Test
    public void commentTimesCountFromNow() {
        Context context = RuntimeEnvironment.getApplication();
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE), hour = now.get(Calendar.HOUR_OF_DAY);
        // hourStart keeps now's seconds, so it lies exactly minute minutes back; at minute 0 the
        // gap is under a minute.
        String minutes = minute == 0 ? "刚刚" : minute + "分钟前";
        Calendar hourStart = (Calendar) now.clone();
        hourStart.set(Calendar.MINUTE, 0);
        assertEquals(minutes, CalendarUtils.getCommentTime(context, hourStart));
        Calendar dayStart = (Calendar) hourStart.clone();
        dayStart.set(Calendar.HOUR_OF_DAY, 0);
        // At 14:37, for example, dayStart gives 14小时前 while hourStart gives 37分钟前; only the hour
        // count is shown.
        assertEquals(hour == 0 ? minutes : hour + "小时前", CalendarUtils.getCommentTime(context, dayStart));
        Calendar yesterday = (Calendar) now.clone();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        // A time a day back is shown as a date rather than as a relative label.
        assertEquals(CalendarUtils.getYMD_2(yesterday), CalendarUtils.getCommentTime(context, yesterday));
        assertTrue(CalendarUtils.isToadyToBefore(yesterday));
        assertFalse(CalendarUtils.isToadyToBefore(dayStart));
    }
}
