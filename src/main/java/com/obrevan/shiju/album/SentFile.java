/*
 * Pairs a local file path with a new random id and a sent flag, and reads the file's bytes for
 * sending. Files larger than 3 MB are re-encoded as a screen-sized JPEG before being returned.
 */
package com.obrevan.shiju.album;

import android.common.DensityUtils;
import android.common.Guid;
import android.common.ImageUtility;
import android.common.StorageUtility;
import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class SentFile {
	public Guid id;
	public String path;
	public boolean isSent;
	
	public SentFile(String path, boolean isSent) {
		this.id = Guid.newGuid();
		this.path = path;
		this.isSent = isSent;
	}

	public byte[] getFileBytes(Context context) {
		byte[] bytes = StorageUtility.getFileBytes(path);
		// 3 MB is 3,145,728 bytes; a file of that size or smaller is returned as read.
		int maxBytesCount = 1024 * 1024 * 3;
		if (bytes.length > maxBytesCount) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap bitmap = ImageUtility.getImageWithFilePathAndSize(
					path, DensityUtils.getScreenWidth(context),
					DensityUtils.getScreenHeight(context));
			if (bitmap != null) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				bitmap.recycle();
				System.gc();
			}
			// If decoding fails, nothing is written to the stream and an empty array is returned.
			bytes = baos.toByteArray();
		}
		return bytes;
	}
}
