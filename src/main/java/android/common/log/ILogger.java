/*
 * Receives each log entry with its level, time, category and message.
 */
package android.common.log;

import java.util.Date;

public interface ILogger
{
    void log(int level, Date time, String category, String message);
}
