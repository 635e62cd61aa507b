package com.obrevan.shiju.album;

import android.app.Activity;
import android.content.Intent;

import com.obrevan.shiju.utils.ConstantUtils;

/**
 * Opens the app's own photo picker (SelectPhotosActivity); the picked photos come back under
 * REQUEST_ALBUM as the "selectedImageItem" list.
 */
public class PhotoUtility {

	public static void pickImage(Activity activity, int selectCount, int maxCount) {
		Intent intent = new Intent(activity, SelectPhotosActivity.class);
		intent.putExtra("selectCount", selectCount);
		intent.putExtra("maxCount", maxCount);
		activity.startActivityForResult(intent, ConstantUtils.REQUEST_ALBUM);
	}
}
