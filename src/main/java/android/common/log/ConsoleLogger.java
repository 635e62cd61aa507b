/*
 * Writes log entries to the Android system log, using the category as the tag and prefixing each
 * message with its formatted timestamp.
 */
package android.common.log;

import android.common.DateTimeUtility;
import android.util.Log;

import java.util.Date;

public class ConsoleLogger implements ILogger
{
    @Override
    public void log(int level, Date time, String category, String message)
    {
        message = DateTimeUtility.getDateTimeString(time) + " " + message;
        switch (level)
        {
            case LogLevel.DEBUG:
                Log.d(category, message);
                break;
            case LogLevel.ERROR:
                Log.e(category, message);
                break;
            case LogLevel.INFO:
                Log.i(category, message);
                break;
            case LogLevel.WARNING:
                Log.w(category, message);
                break;
            // A level that matches none of the four LogLevel constants is written at debug
            // priority.
            default:
                Log.d(category, message);
                break;
        }
    }
}
