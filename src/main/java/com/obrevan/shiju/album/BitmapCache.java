package com.obrevan.shiju.album;

import android.app.Activity;
import android.common.ImageUtility;
import android.common.threads.BOAsyncTask;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

/**
 * Thumbnails for the picker grid: decoded off the UI thread (MediaStore's thumbnail, or the photo
 * scaled down when there is none) and kept in memory by source path, shared by every grid.
 */
public class BitmapCache {

	public interface ImageCallback {
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private static final int THUMBNAIL_SIZE = 256;
	/**
	 * Shared by all instances and limited to a sixteenth of the heap, counted in bitmap bytes. For
	 * example, a 256 MB heap gives 16 MB.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int defaultResId;

	public BitmapCache(Activity activity, int defaultResId) {
		this.defaultResId = defaultResId;
	}

	/**
	 * Shows the default image while loading, then hands the bitmap to the callback on the UI
	 * thread with sourcePath as params[0].
	 */
	public void displayBmp(final ImageView imageView, final String thumbPath,
			final String sourcePath, final ImageCallback callback) {
		// Keyed by sourcePath, not thumbPath, so a hit does not depend on which file was decoded.
		Bitmap bitmap = cache.get(sourcePath);
		if (bitmap != null) {
			callback.imageLoad(imageView, bitmap, sourcePath);
			return;
		}
		imageView.setImageResource(defaultResId);
		BOAsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bmp = null;
				if (!TextUtils.isEmpty(thumbPath)) {
					bmp = BitmapFactory.decodeFile(thumbPath);
				}
				// With no thumbnail, or one that fails to decode, the photo itself is decoded at
				// THUMBNAIL_SIZE each way.
				if (bmp == null) {
					bmp = ImageUtility.getImageWithFilePathAndSize(sourcePath,
							THUMBNAIL_SIZE, THUMBNAIL_SIZE);
				}
				// A failed decode is not cached, so the next call tries again. The callback then
				// gets null.
				if (bmp != null) {
					cache.put(sourcePath, bmp);
				}
				final Bitmap result = bmp;
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(imageView, result, sourcePath);
					}
				});
			}
		});
	}
}
