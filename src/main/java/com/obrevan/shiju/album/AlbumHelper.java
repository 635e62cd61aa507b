/*
 * A lazily created singleton runs two MediaStore queries on a background thread: the first maps
 * each image id to its thumbnail path, the second walks images newest first and groups them by
 * bucket id into ImageBucket entries. init must be called before a query so contentResolver is
 * set; the finished list is kept in bucketList and delivered on the main thread.
 */
package com.obrevan.shiju.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 相册: the device's images from MediaStore grouped by bucket (folder), newest first, with the
 * thumbnail MediaStore keeps for each where there is one.
 */
public class AlbumHelper {

	public interface AlbumQueryListener {
		void success(ArrayList<ImageBucket> list);
	}

	private static AlbumHelper instance;
	private ContentResolver contentResolver;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private ArrayList<ImageBucket> bucketList;

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public AlbumHelper init(Context context) {
		// The application context is taken so the singleton holds no Activity.
		contentResolver = context.getApplicationContext().getContentResolver();
		return this;
	}

	/**
	 * Queries off the UI thread (or reuses the last list unless refresh) and calls the listener
	 * on the UI thread.
	 */
	public void getImagesBucketList(final boolean refresh, final AlbumQueryListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (refresh || bucketList == null) {
					bucketList = queryBuckets();
				}
				// Copied to a final local before posting, so the listener gets the list this run
				// produced even if a later run replaces bucketList.
				final ArrayList<ImageBucket> list = bucketList;
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.success(list);
					}
				});
			}
		}).start();
	}

	private ArrayList<ImageBucket> queryBuckets() {
		HashMap<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Keyed by the image id as a string, so each image row can look up its thumbnail
				// with its own id.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
			cursor.close();
		}

		// LinkedHashMap keeps buckets in the order their first image appears; with images sorted
		// by DATE_MODIFIED descending, the bucket holding the newest image comes first.
		LinkedHashMap<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
						MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageBucket bucket = buckets.get(cursor.getString(2));
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = cursor.getString(3);
					bucket.imageList = new ArrayList<ImageItem>();
					buckets.put(cursor.getString(2), bucket);
				}
				ImageItem item = new ImageItem(cursor.getString(1));
				item.imageId = cursor.getString(0);
				// An image without a thumbnail row gets a null thumbnailPath.
				item.thumbnailPath = thumbnails.get(item.imageId);
				bucket.imageList.add(item);
				bucket.count++;
			}
			cursor.close();
		}
		return new ArrayList<ImageBucket>(buckets.values());
	}
}
