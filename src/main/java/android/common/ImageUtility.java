package android.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtility {
	/**
	 * Decodes the file scaled down by a power of two to about width x height; null if it cannot
	 * be decoded.
	 */
	public static Bitmap getImageWithFilePathAndSize(String filePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This decodes bounds only and allocates no pixels. outWidth and outHeight stay
		// non-positive when the file cannot be decoded.
		BitmapFactory.decodeFile(filePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int sampleSize = 1;
		// The sample size doubles only while the halved image still covers both targets. For
		// example, 4000x3000 for 1000x1000 gives 2.
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(filePath, options);
	}
}
