/*
 * Checks first whether the time falls on the calendar day two days before now and formats it with
 * its own pattern; every other time goes to NewsRelativeTimeFormat.format.
 */
package android.common.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The news format with one more step: a time two calendar days back shows as "the day before
 * yesterday" with its clock time.
 */
public class SocialRelativeTimeFormat extends NewsRelativeTimeFormat
{
    private static final String simplifiedChinese_dayBeforeYesterday = "前天 HH:mm";
    private static final String english_dayBeforeYesterday = "'the day before yesterday' HH:mm";

    public SocialRelativeTimeFormat(int defaultLanguage)
    {
        super(defaultLanguage);
    }

    @Override
    public String format(Date now, Date time, int language)
    {
        Calendar dayBeforeYesterday = Calendar.getInstance();
        dayBeforeYesterday.setTime(now);
        // Subtracting DAY_OF_YEAR across a year boundary also moves the year, so comparing year
        // and day of year still works in early January, e.g. now on Jan 1 checks Dec 30 of the
        // year before.
        dayBeforeYesterday.add(Calendar.DAY_OF_YEAR, -2);
        Calendar timeCalendar = Calendar.getInstance();
        timeCalendar.setTime(time);
        if (dayBeforeYesterday.get(Calendar.YEAR) == timeCalendar.get(Calendar.YEAR)
                && dayBeforeYesterday.get(Calendar.DAY_OF_YEAR) == timeCalendar.get(Calendar.DAY_OF_YEAR))
        {
            return new SimpleDateFormat(language == RelativeTimeFormat.SIMPLIFIED_CHINESE
                    ? simplifiedChinese_dayBeforeYesterday : english_dayBeforeYesterday).format(time);
        }
        return super.format(now, time, language);
    }
}
