package android.common;

import android.common.log.Logger;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it to the handler that was the default before this one,
 * so the process still ends the usual way.
 */
public class CommonExceptionHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * The previous default is read when this handler is constructed, so construct it before
	 * installing it as the default.
	 */
	private final Thread.UncaughtExceptionHandler _previousHandler = Thread.getDefaultUncaughtExceptionHandler();

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Logger.error("CommonExceptionHandler", "Uncaught exception in thread " + thread.getName() + " " + Log.getStackTraceString(ex));
		// With no earlier handler, the exception is only logged and nothing else ends the process
		// here.
		if (_previousHandler != null) {
			_previousHandler.uncaughtException(thread, ex);
		}
	}
}
