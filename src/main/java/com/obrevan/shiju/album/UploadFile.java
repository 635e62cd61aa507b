/*
 * Uploads a byte array to the image service as a multipart POST named by its MD5 hash, then
 * reports the result to an OnUploadStatusListener. initialize must be called with the service base
 * URL before any UploadFile is constructed. The constructor joins that base with the
 * Management/{0}/Add path, formatted with the hash, and starts a BOAsyncTask straight away. The
 * request runs in the background with up to three attempts. onPostExecute then calls the listener
 * with true and the id, or with false and Guid.empty.
 */
package com.obrevan.shiju.album;

import android.common.Guid;
import android.common.MD5;
import android.common.UrlUtility;
import android.common.log.Logger;
import android.common.threads.BOAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class UploadFile {
	/**
	 * Static, so every upload shares the one service base URL.
	 */
	private static String _imageService;

	public static void initialize(String imageService) {
		_imageService = imageService;
	}

	public UploadFile(byte[] bytes, OnUploadStatusListener listener) {
		String url = _imageService;
		// The hash is used as the file name in the form part and, once parsed as a Guid, as the id
		// returned on success.
		String fileMD5Id = MD5.calculateMD5(bytes);
		String imageUrl = "Management/{0}/Add";
		url = UrlUtility.combine(url, UrlUtility.format(imageUrl, fileMD5Id));
		new UploadTask(url, bytes, fileMD5Id, listener).execute();
	}

	@SuppressWarnings("deprecation")
	private Guid uploadRequest(String url, byte[] bytes, String fileMD5Id,
			OnUploadStatusListener listener) {
		// Attempt index 2 is the last one. A non-200 status or an exception on that attempt
		// returns null, while failures on earlier attempts are logged and retried.
		int retryTimes = 3;
		for (int i = 0; i < retryTimes; i++) {
			HttpURLConnection httpUrlConnection = null;
			try {
				// A new random boundary is made for each attempt. The body opens with a CRLF and
				// this boundary, and closes with the boundary followed by "--".
				String boundary = "--------------------------"
						+ UUID.randomUUID().toString();
				URL uploadUrl = new URL(url);
				httpUrlConnection = (HttpURLConnection) uploadUrl
						.openConnection();
				// Chunked streaming sends the body in 10 KB chunks instead of buffering all of it
				// to work out a content length.
				httpUrlConnection.setChunkedStreamingMode(1024 * 10);
				httpUrlConnection.setConnectTimeout(20000);
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				httpUrlConnection.setUseCaches(false);
				httpUrlConnection.setRequestMethod("POST");
				httpUrlConnection.setRequestProperty("Content-Type",
						"multipart/form-data;boundary=" + boundary);
				OutputStream dos = httpUrlConnection.getOutputStream();
				dos.write(("\r\n--" + boundary + "\r\n").getBytes());
				dos.write(("Content-Disposition: form-data; name=\"uploadedFile\"; "
						+ "filename=\"" + fileMD5Id + "\"").getBytes());
				dos.write("\r\n".getBytes());
				dos.write("Content-Type: application/octet-stream".getBytes());
				dos.write("\r\n".getBytes());
				dos.write("\r\n".getBytes());
				InputStream is = new ByteArrayInputStream(bytes);
				long chunk = 0;
				int bufferSize = 1024;
				byte[] buffer = new byte[bufferSize];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					chunk += len;
					dos.write(buffer, 0, len);
				}
				is.close();
				dos.write("\r\n".getBytes());
				dos.write(("--" + boundary + "--\r\n").getBytes());
				dos.flush();
				// Reading the status completes the request, and only 200 counts as success.
				int status = httpUrlConnection.getResponseCode();
				httpUrlConnection.disconnect();
				if (status == HttpURLConnection.HTTP_OK) {
					return Guid.parse(fileMD5Id);
				} else {
					if (i == 2) {
						return null;
					} else {
						Logger.error(
								"HttpInvokeEngine",
								"Upload image failed. The http response status code is "
										+ status
										+ ". The request url is "
										+ url);
					}
				}
			} catch (Exception e) {
				if (i == 2) {
					Logger.error("UploadTaskLogAttachment",
							"Upload attachment failed retry times " + i);
					if (httpUrlConnection != null)
						httpUrlConnection.disconnect();
					return null;
				} else {
					Logger.error("UploadTaskLogAttachment",
							"Upload attachment failed", e);
				}
			}
			// Reached after a logged failure on an earlier attempt; the connection is closed
			// before the next try.
			if (httpUrlConnection != null)
				httpUrlConnection.disconnect();
		}
		return null;
	}

	/**
	 * An inner class, so that doInBackground can call the enclosing instance's uploadRequest.
	 */
	class UploadTask extends BOAsyncTask<Void, Void, Guid> {
		private byte[] _bytes;
		private String _fileMD5Id;
		private OnUploadStatusListener _listener;
		private String _url;

		public UploadTask(String url, byte[] bytes, String fileMD5Id,
				OnUploadStatusListener listener) {
			_url = url;
			_bytes = bytes;
			_fileMD5Id = fileMD5Id;
			_listener = listener;
		}

		@Override
		protected Guid doInBackground(Void... params) {
			return uploadRequest(_url, _bytes, _fileMD5Id, _listener);
		}

		@Override
		protected void onPostExecute(Guid result) {
			super.onPostExecute(result);
			// uploadRequest returns null on every failed path, and such a result is reported as
			// false with Guid.empty. Nothing is called if no listener was given.
			if (Guid.isNullOrEmpty(result)) {
				if (_listener != null)
					_listener.uploadCompleted(false, Guid.empty);
			} else {
				if (_listener != null)
					_listener.uploadCompleted(true, result);
			}
		}
	}
}
