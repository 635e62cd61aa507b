/*
 * Formats a news item time relative to now in Simplified Chinese or English. Earlier today gives
 * minutes or hours ago, yesterday gives a label with the clock time, older days this year give
 * month, day and clock time, and earlier years give the full date. Elapsed time drives the today
 * case and calendar fields drive the rest, while times in the future give the just label.
 */
package android.common.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NewsRelativeTimeFormat implements IRelativeTimeFormat
{
    private int defaultLanguage;

    private static final String simplifiedChinese_just = "刚刚";
    private static final String simplifiedChinese_yyyyMMdd = "yyyy年M月d日";
    private static final String simplifiedChinese_MMddHHmm = "M月d日 HH:mm";
    /**
     * The yesterday patterns go through SimpleDateFormat, so the English word is quoted to stop
     * its letters being read as pattern fields; the Chinese characters are not pattern letters and
     * pass through as text.
     */
    private static final String simplifiedChinese_yesterday = "昨天 HH:mm";
    private static final String simplifiedChinese_hoursAgo = "%d小时前";
    private static final String simplifiedChinese_minutesAgo = "%d分钟前";

    private static final String english_just = "just";
    private static final String english_yyyyMMdd = "yyyy-MM-dd";
    private static final String english_MMddHHmm = "MM-dd HH:mm";
    private static final String english_yesterday = "'yesterday' HH:mm";
    private static final String english_hoursAgo = "%d hours ago";
    private static final String english_minutesAgo = "%d minutes ago";

    public NewsRelativeTimeFormat(int defaultLanguage)
    {
        this.defaultLanguage = defaultLanguage;
    }

    @Override
    public String format(Date now, Date time, int language)
    {
        String _just = null;
        String _yesterday = null;
        String _yyyyMMdd = null;
        String _MMddHHmm = null;
        String _hoursAgo = null;
        String _minutesAgo = null;

        if (language == RelativeTimeFormat.SIMPLIFIED_CHINESE)
        {
            _just = simplifiedChinese_just;
            _yesterday = simplifiedChinese_yesterday;
            _hoursAgo = simplifiedChinese_hoursAgo;
            _minutesAgo = simplifiedChinese_minutesAgo;

            _yyyyMMdd = simplifiedChinese_yyyyMMdd;
            _MMddHHmm = simplifiedChinese_MMddHHmm;
        }
        else
        {
            _just = english_just;
            _yesterday = english_yesterday;
            _hoursAgo = english_hoursAgo;
            _minutesAgo = english_minutesAgo;

            _yyyyMMdd = english_yyyyMMdd;
            _MMddHHmm = english_MMddHHmm;
        }

        // Future times fall back to "just"
        String timeStr = _just;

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

        // Integer division truncates at each step: a difference of 3725 seconds gives 62 minutes
        // and 1 hour, so the result reads 1 hour ago in the chosen language. A time up to 999 ms
        // in the future truncates to 0 seconds and is handled as not in the future.
        long diffTimeInSecond = (nowCalendar.getTimeInMillis() - timeCalendar.getTimeInMillis()) / 1000;
        long diffTimeInMinute = diffTimeInSecond / 60;
        long diffTimeInHour = diffTimeInMinute / 60;

        if (diffTimeInSecond >= 0)
        {
            Calendar yesterdayCalendar = Calendar.getInstance();
            yesterdayCalendar.setTime(now);
            yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
            int yesrerdayYear = yesterdayCalendar.get(Calendar.YEAR);
            int yesterdayMonth = yesterdayCalendar.get(Calendar.MONTH);
            int yesterdayDay = yesterdayCalendar.get(Calendar.DAY_OF_MONTH);
            // The yesterday test comes before the year test, so when now is the first day of a
            // year, a time on the last day of the previous year still reads as yesterday.
            if (yesrerdayYear == theYear && yesterdayMonth == theMonth && yesterdayDay == theDay)
            {
                SimpleDateFormat format = new SimpleDateFormat(_yesterday);
                timeStr = format.format(time);
            }
            else if (nowYear == theYear)
            {
                if (nowMonth == theMonth && nowDay == theDay)
                {
                    // A gap under one minute, such as 59 seconds, yields the just label; from 60
                    // minutes onward the hour count is used.
                    if (diffTimeInMinute >= 1)
                    {
                        if (diffTimeInHour < 1)
                        {
                            timeStr = String.format(_minutesAgo, diffTimeInMinute);
                        }
                        else
                        {
                            timeStr = String.format(_hoursAgo, diffTimeInHour);
                        }
                    }
                    else
                    {
                        timeStr = _just;
                    }
                }
                else
                {
                    // Earlier days of the current year, other than yesterday, show month, day and
                    // clock time.
                    SimpleDateFormat format = new SimpleDateFormat(_MMddHHmm);
                    timeStr = format.format(time);
                }
            }
            else
            {
                SimpleDateFormat format = new SimpleDateFormat(_yyyyMMdd);
                timeStr = format.format(time);
            }
        }
        return timeStr;
    }

    @Override
    public String format(Date now, Date time)
    {
        // Uses the language given to the constructor.
        return format(now, time, defaultLanguage);
    }
}
