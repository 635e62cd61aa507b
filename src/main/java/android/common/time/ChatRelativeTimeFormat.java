/*
 * Formats a chat message time relative to now in Simplified Chinese or English, putting a
 * period-of-day label before the clock time. The three-argument format does all the work, and the
 * two-argument form passes the language given to the constructor. Days are compared by year, month
 * and day of month in the default time zone, so the prefixes follow calendar days rather than
 * elapsed hours.
 */
package android.common.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChatRelativeTimeFormat implements IRelativeTimeFormat
{
    /**
     * Language used by the two-argument format; any value other than
     * RelativeTimeFormat.SIMPLIFIED_CHINESE selects English.
     */
    private int defaultLanguage;

    /**
     * Period-of-day labels indexed by HOUR_OF_DAY, so each array must keep exactly 24 entries, one
     * for each hour from 0 to 23; hour 14, for example, reads index 14, an afternoon label.
     */
    private static final String simplifiedChinese_timeStrings[] = new String[]
            { "凌晨", "凌晨", "凌晨", "凌晨", "凌晨", "凌晨", "早上", "早上", "早上", "早上", "上午", "上午", "中午", "下午", "下午", "下午", "下午", "下午", "晚上",
                    "晚上", "晚上", "晚上", "晚上", "晚上" };
    /**
     * English counterpart of the array above with the same hour-to-period grouping, so an edit to
     * one array should be mirrored in the other.
     */
    private static final String english_timeStrings[] = new String[]
            { "early in the morning", "early in the morning", "early in the morning", "early in the morning", "early in the morning",
                    "early in the morning", "morning", "morning", "morning", "morning", "a.m.", "a.m.", "noon", "afternoon", "afternoon",
                    "afternoon", "afternoon", "afternoon", "evening", "evening", "evening", "evening", "evening", "evening" };
    private static final String simplifiedChinese_theDayBeforeYesterday = "前天 ";
    private static final String simplifiedChinese_yesterday = "昨天 ";
    private static final String simplifiedChinese_HHmm = "HH:mm";
    private static final String simplifiedChinese_yyyyMMdd = "yyyy年M月d日 ";
    /**
     * The month-day patterns end in a space because the period label is appended right after them.
     */
    private static final String simplifiedChinese_MMdd = "M月d日 ";

    private static final String english_theDayBeforeYesterday = "the day before yesterday ";
    private static final String english_yesterday = "yesterday ";
    private static final String english_HHmm = "HH:mm";
    private static final String english_yyyyMMdd = "yyyy-MM-dd";
    private static final String english_MMdd = "MM-dd ";

    public ChatRelativeTimeFormat(int defaultLanguage)
    {
        this.defaultLanguage = defaultLanguage;
    }

    @Override
    public String format(Date nowTime, Date formatTime, int language)
    {
        String theDayBeforeYesterday = null;
        String yesterday = null;
        String _HHmm = null;
        String _yyyyMMdd = null;
        String _MMdd = null;

        String[] timeStrings = null;
        // Every string and pattern is chosen here once, so the branches below stay free of
        // language checks.
        if (language == RelativeTimeFormat.SIMPLIFIED_CHINESE)
        {
            theDayBeforeYesterday = simplifiedChinese_theDayBeforeYesterday;
            yesterday = simplifiedChinese_yesterday;
            _HHmm = simplifiedChinese_HHmm;
            _yyyyMMdd = simplifiedChinese_yyyyMMdd;
            _MMdd = simplifiedChinese_MMdd;

            timeStrings = simplifiedChinese_timeStrings;
        }
        else
        {
            theDayBeforeYesterday = english_theDayBeforeYesterday;
            yesterday = english_yesterday;
            _HHmm = english_HHmm;
            _yyyyMMdd = english_yyyyMMdd;
            _MMdd = english_MMdd;

            timeStrings = english_timeStrings;
        }

        String timeStr = null;

        Calendar nowTimeCalendar = Calendar.getInstance();
        nowTimeCalendar.setTime(nowTime);
        int nowYear = nowTimeCalendar.get(Calendar.YEAR);
        int nowMonth = nowTimeCalendar.get(Calendar.MONTH);
        int nowDay = nowTimeCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar formatTimeCalendar = Calendar.getInstance();
        formatTimeCalendar.setTime(formatTime);
        int theYear = formatTimeCalendar.get(Calendar.YEAR);
        int theMonth = formatTimeCalendar.get(Calendar.MONTH);
        int theDay = formatTimeCalendar.get(Calendar.DAY_OF_MONTH);
        int theHours = formatTimeCalendar.get(Calendar.HOUR_OF_DAY);

        // A time later than now, however far ahead, shows only the period label and clock time,
        // the same as a time earlier today.
        if (nowTimeCalendar.getTimeInMillis() < formatTimeCalendar.getTimeInMillis())// 未来时间
        {
            SimpleDateFormat format = new SimpleDateFormat(_HHmm);
            timeStr = timeStrings[theHours] + format.format(formatTime);
        }
        else
        {
            Calendar beforeYesterdayTimeCalendar = Calendar.getInstance();
            beforeYesterdayTimeCalendar.setTime(nowTime);
            // Subtracting through the calendar handles month and year rollover; with now on the
            // first of a month, this gives the second-to-last day of the previous month.
            beforeYesterdayTimeCalendar.add(Calendar.DAY_OF_YEAR, -2);
            int beforeYesterdayYear = beforeYesterdayTimeCalendar.get(Calendar.YEAR);
            int beforeYesterdayMonth = beforeYesterdayTimeCalendar.get(Calendar.MONTH);
            int beforeYesterdayDay = beforeYesterdayTimeCalendar.get(Calendar.DAY_OF_MONTH);

            // These day checks run before the year comparison, so when now is the first day of a
            // year, times on the last two days of the previous year still get the relative
            // prefixes instead of a full date.
            if (beforeYesterdayYear == theYear && beforeYesterdayMonth == theMonth && beforeYesterdayDay == theDay)// 前天
            {
                SimpleDateFormat format = new SimpleDateFormat(_HHmm);
                timeStr = theDayBeforeYesterday + timeStrings[theHours] + format.format(formatTime);
            }
            else
            {
                Calendar yesterdayCalendar = Calendar.getInstance();
                yesterdayCalendar.setTime(nowTime);
                yesterdayCalendar.add(Calendar.DAY_OF_YEAR, -1);
                int yesterdayyear = yesterdayCalendar.get(Calendar.YEAR);
                int yesterdaymonth = yesterdayCalendar.get(Calendar.MONTH);
                int yesterdayday = yesterdayCalendar.get(Calendar.DAY_OF_MONTH);

                if (yesterdayyear == theYear && yesterdaymonth == theMonth && yesterdayday == theDay)// 昨天
                {
                    SimpleDateFormat format = new SimpleDateFormat(_HHmm);
                    timeStr = yesterday + timeStrings[theHours] + format.format(formatTime);
                }
                else
                {
                    // Reaching here means the time is today or at least three calendar days back.
                    if (nowYear == theYear)// 大于前天的今年
                    {
                        // The same month and day in the same year means today, so only the period
                        // label and clock time are shown.
                        if (nowMonth == theMonth && nowDay == theDay)
                        {
                            SimpleDateFormat format = new SimpleDateFormat(_HHmm);
                            timeStr = timeStrings[theHours] + format.format(formatTime);
                        }
                        else
                        {
                            SimpleDateFormat timeSimpleDateFormate = new SimpleDateFormat(_HHmm);
                            SimpleDateFormat format = new SimpleDateFormat(_MMdd);
                            timeStr = format.format(formatTime) + timeStrings[theHours] + timeSimpleDateFormate.format(formatTime);
                        }
                    }
                    else
                    {
                        // A time from an earlier year shows the date alone, with no period label
                        // or clock time.
                        SimpleDateFormat format = new SimpleDateFormat(_yyyyMMdd);
                        timeStr = format.format(formatTime);
                    }
                }
            }
        }

        return timeStr;
    }

    @Override
    public String format(Date nowTime, Date formatTime)
    {
        // Delegates using the constructor's language.
        return format(nowTime, formatTime, defaultLanguage);
    }
}
