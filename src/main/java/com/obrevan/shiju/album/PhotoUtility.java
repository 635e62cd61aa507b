package com.obrevan.shiju.album;

import android.app.Activity;
import android.content.Intent;

import com.obrevan.shiju.utils.ConstantUtils;

/**
 * Opens the app's own picker; the chosen items come back under REQUEST_ALBUM in the
 * "selectedImageItem" extra.
 */
public class PhotoUtility {

	/**
	 * The counts travel as extras of the same names. The result reaches onActivityResult under
	 * REQUEST_ALBUM.
	 */
	public static void pickImage(Activity activity, int selectCount, int maxCount) {
		Intent intent = new Intent(activity, SelectPhotosActivity.class);
		intent.putExtra("selectCount", selectCount);
		intent.putExtra("maxCount", maxCount);
		activity.startActivityForResult(intent, ConstantUtils.REQUEST_ALBUM);
	}
}
