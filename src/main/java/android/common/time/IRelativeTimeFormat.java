/*
 * Formats a time relative to now; the two-argument form uses each implementation's default
 * language.
 */
package android.common.time;

import java.util.Date;

public interface IRelativeTimeFormat
{
    public String format(Date now, Date time);

    public String format(Date now, Date time, int language);
}
