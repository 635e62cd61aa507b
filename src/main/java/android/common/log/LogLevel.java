/*
 * Severity values for ILogger.log, rising by ten from DEBUG to ERROR.
 */
package android.common.log;

public class LogLevel
{
    public static final int DEBUG = 10;
    public static final int INFO = 20;
    public static final int WARNING = 30;
    public static final int ERROR = 40;
}
