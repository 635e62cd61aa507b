/*
 * Startup setup: installs CommonExceptionHandler as the default uncaught handler and caches
 * display metrics in static fields. It then initializes Configuration and Storage.
 */
package android.common;

import android.common.configuration.Configuration;
import android.content.Context;
import android.util.DisplayMetrics;

public class Heart {
	/**
	 * These hold 0 until initialize runs, so read them only afterwards.
	 */
	public static float density;
	public static int displayWidthPixels = 0;
	public static int displayHeightPixels = 0;
	public static void initialize(Context context,String filePath) {
		Thread.setDefaultUncaughtExceptionHandler(new CommonExceptionHandler());

		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		density = displayMetrics.density;
		displayWidthPixels = displayMetrics.widthPixels;
		displayHeightPixels = displayMetrics.heightPixels;

		Configuration.initialize(context);
		Storage.initialize(context,filePath);
	}
}
