/*
 * Uploads a local file as one multipart/form-data POST on a new background thread and reports back
 * through mHandler, which runs on the thread that built this object. uploadAudioFile stores the
 * listener and starts the thread. upload streams the request, then posts START, then SUCCESS with
 * the parsed AttachmentId or FAILED, and finally FINISH. START and FINISH show and dismiss
 * LoadView, while SUCCESS and FAILED go to the stored listener.
 */
package com.obrevan.shiju.utils;

import android.common.Guid;
import android.common.StreamUtility;
import android.common.json.JsonUtility;
import android.common.log.Logger;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obrevan.shiju.widget.LoadView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAudioUtils {
	
	/**
	 * Message codes sent from the upload thread to mHandler; any code other than START, SUCCESS or
	 * FAILED, which here means FINISH, dismisses LoadView.
	 */
	private static final int START = 0;
	private static final int SUCCESS = 1;
	private static final int FAILED = 2;
	private static final int FINISH = 3;
	
	
	/**
	 * Twenty seconds, used only as the connect timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;		// 默认超时时间、
	
	private Context mContext;
	public UploadAudioUtils(Context mContext) {
		this.mContext = mContext;
	}
	
	/**
	 * 上传监听
	 * 
	 */
	public interface UploadListener {
		
		/**
		 * 上传成功
		 * @param guid 附件guid
		 */
		void onFinishedUpload(Guid guid);
		
		/**
		 * 上传失败
		 */
		void onFailedUpload();
	}

	/**
	 * Nothing is shown or reported while mListener is null, and that check covers LoadView too.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(mListener != null) {
				if(msg.what == SUCCESS) {
					mListener.onFinishedUpload((Guid)msg.obj);
				} else if(msg.what == FAILED) {
					mListener.onFailedUpload();
				} else if(msg.what == START){
					LoadView.show(mContext);
				} else{
					LoadView.dismiss();
				}
			}
		}
	};
	
	/**
	 * Read by mHandler and overwritten by each uploadAudioFile call.
	 */
	private UploadListener mListener;
	public void uploadAudioFile(final String filePath, final String url, final UploadListener listener) {
		mListener = listener;
		Thread mThread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				upload(url, PreferencesUtils.getAccessToken(), filePath);
			}
		});
		mThread.start();
	}
	
	
/**
	 * 上传文件
	 *
	 * @param url	  上传路径
	 * @param acessToken 访问口令
	 * @param filePath   上传文件路径
	 */
private void upload(String url, String acessToken, String filePath) {
		mHandler.sendEmptyMessage(START);
		File cacheFile = new File(filePath);
		cacheFile.length();
		try {
			// The UUID makes the boundary unique per request; delimiter lines in the body put a
			// further "--" in front of it.
			String boundaryString = "--------------------------" + UUID.randomUUID().toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Chunks of 10 KB send the body as it is written instead of buffering the whole file
			// to work out a Content-Length.
			conn.setChunkedStreamingMode(10 * 1024);
			conn.setConnectTimeout(DEFAULT_TIMEOUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundaryString);
			conn.setRequestProperty("AccessToken", acessToken);

			// Opening delimiter, then the part headers, a blank line, the raw file bytes, a CRLF
			// and the closing "--" + boundary + "--".
			StringBuilder sbHeader = new StringBuilder();
			sbHeader.append("\r\n");
			sbHeader.append("--");
			sbHeader.append(boundaryString);
			sbHeader.append("\r\n");
			OutputStream dos = conn.getOutputStream();
			dos.write(sbHeader.toString().getBytes());
			
			dos.write(("Content-Disposition: form-data; name=\"attachmentFile\"; filename=\"" + cacheFile.getName() + "\"").getBytes());
			dos.write("\r\n".getBytes());
			dos.write("Content-Type: application/octet-stream".getBytes());
			dos.write("\r\n".getBytes());
			// 内容
			dos.write("\r\n".getBytes());
			FileInputStream stream = new FileInputStream(cacheFile);
			byte[] buffer=new byte[1024];
			int count;
			long transferedBytes = 0;
			while ((count=stream.read(buffer)) != -1) {
				transferedBytes+=count;
				dos.write(buffer, 0, count);
			}
			stream.close();
			// 内容
			dos.write("\r\n".getBytes());
			dos.write(("--" + boundaryString + "--\r\n").getBytes());
			dos.flush();
			
			// Sends the request and waits for the reply; only 200 is success, and any other code
			// is logged and reported as FAILED.
			int statusCode = conn.getResponseCode();
			if(statusCode == HttpURLConnection.HTTP_OK) {
				String result = StreamUtility.readStream(conn.getInputStream());
				JSONObject json = new JSONObject(result);
				// The id comes from the AttachmentId key of the JSON reply and travels as msg.obj.
				Guid id = JsonUtility.optGuid(json, "AttachmentId");
				Message message = mHandler.obtainMessage();
				message.obj = id;
				message.what = SUCCESS;
				mHandler.sendMessage(message);
			} else {
				Logger.error("HttpInvokeEngine", "Upload image failed. The http response status code is " + statusCode + ". The request url is " + url);
				mHandler.sendEmptyMessage(FAILED);
			}
		} catch (MalformedURLException e) {
			mHandler.sendEmptyMessage(FAILED);
		} catch (JSONException e) {
			mHandler.sendEmptyMessage(FAILED);
		} catch (IOException e) {
			mHandler.sendEmptyMessage(FAILED);
			Logger.error("UploadTaskLogAttachment", "Upload attachment failed", e);
		} finally {
			// Posted last on every path, including an uncaught runtime exception, so LoadView is
			// always dismissed.
			mHandler.sendEmptyMessage(FINISH);
		}
	}
}
