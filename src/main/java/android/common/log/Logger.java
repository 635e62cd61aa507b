/*
 * Provides a static logging front end that stamps each entry with the current time and forwards it
 * to one shared ILogger, which is a ConsoleLogger until SetLogger swaps it. Overloads taking an
 * exception append its printed stack trace directly after the message.
 */
package android.common.log;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;

public class Logger
{
    private static ILogger _logger = new ConsoleLogger();

    /**
     * Replaces the sink for every later call from any caller; passing null makes the next logging
     * call throw NullPointerException.
     */
    public static void SetLogger(ILogger logger)
    {
        _logger = logger;
    }

    public static void info(String category, String message)
    {
        _logger.log(LogLevel.INFO, new Date(System.currentTimeMillis()), category, message);
    }

    public static void warning(String category, String message)
    {
        _logger.log(LogLevel.WARNING, new Date(System.currentTimeMillis()), category, message);
    }

    public static void warning(String category, String message, Exception exception)
    {
        _logger.log(LogLevel.WARNING, new Date(System.currentTimeMillis()), category, message + getExceptionStack(exception));
    }

    public static void error(String category, String message)
    {
        _logger.log(LogLevel.ERROR, new Date(System.currentTimeMillis()), category, message);
    }

    public static void error(String category, String message, Exception exception)
    {
        _logger.log(LogLevel.ERROR, new Date(System.currentTimeMillis()), category, message + getExceptionStack(exception));
    }

    private static String getExceptionStack(Exception exception)
    {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        PrintWriter writer = new PrintWriter(output);
        exception.printStackTrace(writer);
        // PrintWriter buffers what it writes, so without this flush the returned string could be
        // missing part of the trace.
        writer.flush();
        return output.toString();
    }
}
