package com.obrevan.shiju.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UploadUtils {

	/**
	 * A new file in the pictures folder's ShiJu directory for the camera to write the photo to.
	 */
	public static File getOutputMediaFile() {
		File mediaStorageDir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "ShiJu");
		if (!mediaStorageDir.exists()) {
			mediaStorageDir.mkdirs();
		}
		// Names have one-second resolution, so two calls within the same second return the same
		// file. Locale.US keeps the digits ASCII.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return new File(mediaStorageDir, "IMG_" + timeStamp + ".jpg");
	}
}
