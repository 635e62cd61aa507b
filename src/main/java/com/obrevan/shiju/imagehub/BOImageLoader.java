package com.obrevan.shiju.imagehub;

import android.common.ImageUtility;
import android.common.Storage;
import android.common.StorageUtility;
import android.common.cache.FileCache;
import android.common.download.DownloadManager;
import android.common.download.DownloadStatusListener;
import android.common.download.DownloadTask;
import android.common.log.Logger;
import android.common.threads.BOAsyncTask;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows image-hub pictures and local files in ImageViews. Downloads go through the DownloadManager
 * into a FileCache (file name = MD5 of the URL), decoded bitmaps of small images stay in memory,
 * and a bitmap is set only on a view still bound to its URL, since list rows are recycled.
 */
public class BOImageLoader {

	private static final String CACHE_DIRECTORY = "ImageCache";
	private static BOImageLoader _instance;

	private final DownloadManager _downloadManager;
	private final String _cacheRoot;
	private final int _screenWidth;
	private final int _screenHeight;
	private final Handler _handler = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a view its screen has dropped be collected. The value is the URL or path the
	 * view asked for last, and deliver draws only when it still matches.
	 */
	private final Map<ImageView, String> _views = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final List<DownloadTask> _pendingTasks = Collections
			.synchronizedList(new ArrayList<DownloadTask>());
	/**
	 * The cap is one eighth of the heap, in bytes, because sizeOf counts bytes. A 64 MB heap gives
	 * 8,388,608 bytes, room for one 1080x1920 bitmap at 4 bytes per pixel (8,294,400 bytes).
	 */
	private final LruCache<String, Bitmap> _memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};

	/**
	 * Needs Storage initialized (Heart.initialize). A later call replaces the loader and ends the
	 * earlier one's download thread.
	 */
	public static void init(Context context) {
		if (_instance != null) {
			_instance._downloadManager.shutdown();
		}
		_instance = new BOImageLoader(context.getApplicationContext());
	}

	public static BOImageLoader getInstance() {
		return _instance;
	}

	private BOImageLoader(Context context) {
		Storage storage = Storage.getAppStorage();
		_cacheRoot = storage.buildExternalPath(CACHE_DIRECTORY);
		_downloadManager = new DownloadManager(new FileCache(storage, CACHE_DIRECTORY));
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Kept at least 1 so the decode bounds stay positive when the metrics report 0.
		_screenWidth = Math.max(1, metrics.widthPixels);
		_screenHeight = Math.max(1, metrics.heightPixels);
	}

	/**
	 * Loads an image-hub URL (already sized by the server) into the view, from memory when it is
	 * there.
	 */
	public void DisplayImage(String url, ImageView imageView) {
		// Recorded before the memory lookup, so a slower download started earlier for this view
		// finds another URL here and is dropped.
		_views.put(imageView, url);
		Bitmap bitmap = _memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		download(new LoadRequest(url, imageView, true));
	}

	/**
	 * Loads a full-size picture for the zoomable pager, scaled down to the screen and not kept in
	 * memory.
	 */
	public void DisplayLargeImage(String url, ImageView imageView) {
		_views.put(imageView, url);
		download(new LoadRequest(url, imageView, false));
	}

	/**
	 * Decodes a local file off the UI thread, scaled down to about maxWidth x maxHeight.
	 */
	public void DisplayLocalLargeFile(final String path, ImageView imageView,
			final int maxWidth, final int maxHeight) {
		_views.put(imageView, path);
		final LoadRequest request = new LoadRequest(path, imageView, false);
		// Local files go to the shared pool rather than the download queue, so stop() does not
		// cancel them and they are never kept in memory.
		BOAsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				request.deliver(ImageUtility.getImageWithFilePathAndSize(path,
						maxWidth, maxHeight));
			}
		});
	}

	/**
	 * Cancels the downloads not yet started; a later Display* of the same URL queues it again.
	 */
	public void stop() {
		// Iterating a synchronized list needs its lock, since onCompleted removes tasks from the
		// download thread meanwhile.
		synchronized (_pendingTasks) {
			for (DownloadTask task : _pendingTasks) {
				_downloadManager.removeTask(task);
			}
			_pendingTasks.clear();
		}
	}

	private void download(LoadRequest request) {
		DownloadTask task = new DownloadTask(request.url, null, request);
		_pendingTasks.add(task);
		_downloadManager.addTask(task);
	}

	/**
	 * One load into one view: the download callbacks arrive on the download thread, the
	 * OnLoadImageCompleted ones on the UI thread.
	 */
	private class LoadRequest implements DownloadStatusListener,
			OnLoadImageCompleted {
		final String url;
		final ImageView imageView;
		final boolean keepInMemory;

		LoadRequest(String url, ImageView imageView, boolean keepInMemory) {
			this.url = url;
			this.imageView = imageView;
			this.keepInMemory = keepInMemory;
		}

		@Override
		public void onAdded(DownloadTask sender, boolean result) {
		}

		@Override
		public void onPreview(DownloadTask sender, long contentLength) {
		}

		@Override
		public void onPublishProgress(DownloadTask sender, int progress) {
		}

		@Override
		public void onCompleted(DownloadTask sender, boolean success) {
			// Taken off the pending list first so stop() no longer tries to remove a finished
			// task.
			_pendingTasks.remove(sender);
			Bitmap bitmap = null;
			if (success) {
				// Even thumbnails are decoded within the screen size. A failed download or decode
				// leaves null, which only logs a warning.
				bitmap = ImageUtility.getImageWithFilePathAndSize(
						StorageUtility.combinePath(_cacheRoot, sender.cacheKey),
						_screenWidth, _screenHeight);
			}
			// Only DisplayImage loads are cached, so full-size pager pictures never fill the
			// memory cache.
			if (bitmap != null && keepInMemory) {
				_memoryCache.put(url, bitmap);
			}
			deliver(bitmap);
		}

		void deliver(final Bitmap bitmap) {
			_handler.post(new Runnable() {
				@Override
				public void run() {
					// A recycled row asks for another URL by now: leave it alone.
					if (!url.equals(_views.get(imageView))) {
						return;
					}
					if (bitmap != null) {
						OnLoadImageCompleted(imageView, bitmap);
					} else {
						OnLoadImageFailed();
					}
				}
			});
		}

		@Override
		public void OnLoadImageCompleted(View view, Bitmap bitmap) {
			// The binding is cleared, so a second delivery of the same URL to this view is ignored
			// until Display* binds it again.
			_views.remove(view);
			((ImageView) view).setImageBitmap(bitmap);
		}

		@Override
		public void OnLoadImageFailed() {
			Logger.warning("BOImageLoader", "Failed to load image " + url);
		}
	}
}
