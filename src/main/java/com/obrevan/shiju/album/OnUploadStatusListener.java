/*
 * Reports an upload's outcome together with the file's MD5-based id.
 */
package com.obrevan.shiju.album;

import android.common.Guid;

public interface OnUploadStatusListener {
	void uploadCompleted(boolean success, Guid fileMD5Id);
}
