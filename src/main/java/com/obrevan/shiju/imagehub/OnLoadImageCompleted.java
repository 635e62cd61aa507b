/*
 * Callback for an image load: success passes the target view and the decoded Bitmap, failure
 * passes nothing.
 */
package com.obrevan.shiju.imagehub;

import android.graphics.Bitmap;
import android.view.View;

public interface OnLoadImageCompleted {

	public void OnLoadImageCompleted(View view, Bitmap bitmap);

	public void OnLoadImageFailed();
}
