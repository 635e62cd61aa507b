/*
 * Formats a magazine item time relative to now in Simplified Chinese or English, as today, a
 * number of days ago, a month and day, or a full date. Day counts come from subtracting
 * day-of-month values in the default time zone, not from elapsed milliseconds.
 */
package android.common.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MagazineRelativeTimeFormat implements IRelativeTimeFormat
{
    private int defaultLanguage;
    private static final String simplifiedChinese_today = "今天";
    private static final String simplifiedChinese_yyyyMMdd = "yyyy年M月d日";
    private static final String simplifiedChinese_MMdd = "M月d日";
    /**
     * Format strings that String.format fills with the day difference, which is at least 1
     * whenever they are used.
     */
    private static final String simplifiedChinese_daysAgo = "%d天前";

    private static final String english_today = "today";
    private static final String english_yyyyMMdd = "yyyy-MM-dd";
    private static final String english_MMdd = "MM-dd";
    private static final String english_daysAgo = "%d days ago";

    public MagazineRelativeTimeFormat(int defaultLanguage)
    {
        this.defaultLanguage = defaultLanguage;
    }

    @Override
    public String format(Date now, Date time, int language)
    {
        String timeStr = null;

        String _today = null;
        String _yyyyMMdd = null;
        String _MMdd = null;
        String _daysAgo = null;

        if (language == RelativeTimeFormat.SIMPLIFIED_CHINESE)
        {
            _today = simplifiedChinese_today;
            _daysAgo = simplifiedChinese_daysAgo;

            _yyyyMMdd = simplifiedChinese_yyyyMMdd;
            _MMdd = simplifiedChinese_MMdd;
        }
        else
        {
            _today = english_today;
            _daysAgo = english_daysAgo;

            _yyyyMMdd = english_yyyyMMdd;
            _MMdd = english_MMdd;
        }

        // Same day and future times fall back to "today"
        timeStr = _today;

        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.setTime(now);
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowMonth = nowCalendar.get(Calendar.MONTH);
        int nowDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        int theYear = timeCalendar.get(Calendar.YEAR);
        int theMonth = timeCalendar.get(Calendar.MONTH);
        int theDay = timeCalendar.get(Calendar.DAY_OF_MONTH);

        // A time later than now skips every branch and keeps the today label.
        if (nowCalendar.getTimeInMillis() >= timeCalendar.getTimeInMillis())
        {
            if (nowYear == theYear)
            {
                // Only same-month times are counted in days: with now on day 10, day 3 gives 7
                // days ago in the chosen language, while day 2 falls through to the month-day
                // date. Across a month boundary even a one-day gap shows the date, because day
                // numbers from different months are not compared.
                if (nowMonth == theMonth && nowDay - theDay <= 7)
                {
                    // A zero difference means the same calendar day and leaves the today label,
                    // while a time at 23:50 the previous day, seen at 00:10, counts as 1 day ago.
                    if (nowDay - theDay > 0)
                    {
                        timeStr = String.format(_daysAgo, nowDay - theDay);
                    }
                }
                else
                {
                    SimpleDateFormat format = new SimpleDateFormat(_MMdd);
                    timeStr = format.format(time);
                }
            }
            else
            {
                // A time from an earlier year shows the full date.
                SimpleDateFormat format = new SimpleDateFormat(_yyyyMMdd);
                timeStr = format.format(time);
            }
        }
        return timeStr;
    }

    @Override
    public String format(Date nowDate, Date time)
    {
        return format(nowDate, time, defaultLanguage);
    }
}
