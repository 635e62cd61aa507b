/*
 * Runs phone and WeChat login requests and reports each outcome to a LoginHttpControl using a mode
 * constant. requestLogin picks the callback. On success the push registration ID is bound to the
 * account; on failure push is stopped and the server is asked to clear the ID. A WeChat result
 * with code 1 takes a longer path: the nickname is saved, the avatar is downloaded to a temp file
 * and uploaded, and the user profile is updated, ending in WE_CHAT_FIRST_LOGIN. mWeChatNickName is
 * shared state, set by requestLogin and read later on that path.
 */
package com.obrevan.shiju.mode.login;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.obrevan.shiju.R;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.album.OnUploadStatusListener;
import com.obrevan.shiju.album.SentFile;
import com.obrevan.shiju.album.UploadFile;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.ClearJpushInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.JPushInvoteItem;
import com.obrevan.shiju.httpInvokeItem.LoginInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateUserInvokeItem;
import com.obrevan.shiju.httpInvokeItem.WeChatLoginInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LoginHttpRequestMode {
	public static final int PHONE_NUMBER_LOGIN=0;
	public static final int WE_CHAT_LOGIN=1;
	public static final int WE_CHAT_FIRST_LOGIN=2;
	public static final int WE_CHAT_AUTHORIZATION=3;
	
	/**
	 * May be null; every report checks it first, so without a listener the requests still run
	 * silently.
	 */
	private LoginHttpControl mControl;
	private Context mContext;
	/**
	 * Kept across calls, so a later WeChat login passed fewer than two values reuses the earlier
	 * nickname or null.
	 */
	private String mWeChatNickName;
	
	public LoginHttpRequestMode(LoginHttpControl mControl,Context mContext) {
		this.mControl = mControl;
		this.mContext = mContext;
	}
	
	/**
	 * Only PHONE_NUMBER_LOGIN and WE_CHAT_LOGIN do anything. For WeChat, obj must hold the avatar
	 * URL and then the nickname, and with fewer than two values both stay unset.
	 */
	public void requestLogin(int loginMode,HttpEngine engine,HttpInvokeItem item,Object... obj){
		switch(loginMode){
		case PHONE_NUMBER_LOGIN:
			// Phone login: its callback dismisses the loading view and maps server codes to
			// messages.
			engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new PhoneLoginHttpEngineCallback());
			break;
		case WE_CHAT_LOGIN:
			String url = null;
			if(obj!=null && obj.length>1){
				url = (String) obj[0];
				mWeChatNickName = (String) obj[1];
			}
			engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new WechatHttpEngineCallback(url));
			break;
		}
	}
	/**
	 * 推送：绑定
	 */
	private void bindPush(){
		// The registration ID is read and push resumed before the ID is sent. The request has no
		// callback, so a failed bind is not reported.
		String registrationId = JPushInterface.getRegistrationID(mContext);
		JPushInterface.resumePush(mContext);
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		JPushInvoteItem pushItem = new JPushInvoteItem(registrationId);
		engine.invokeAsync(pushItem, HttpInvokeType.SERVER_ONLY, false, null);
	}
	private void delectBindPush(){
		// Undoes bindPush: local push stops and the server is asked to clear the stored ID, again
		// without waiting for a reply.
		JPushInterface.stopPush(mContext);
		//流程失败，删除推送id
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		ClearJpushInvokeItem clearJpushInvokeItem = new ClearJpushInvokeItem();
		engine.invokeAsync(clearJpushInvokeItem, HttpInvokeType.SERVER_ONLY, false, null);
	}
	
	/**
	 * 网络请求，登陆
	 *
	 */
	private class WechatHttpEngineCallback implements HttpEngineCallback{
		/**
		 * Avatar URL from requestLogin. It is null when fewer than two values were given, which
		 * skips the download.
		 */
		private String weChatAvatarUrl;
		public WechatHttpEngineCallback(String weChatAvatarUrl){
			this.weChatAvatarUrl = weChatAvatarUrl;
		}
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
			HttpInvokeWrapper.Result result=((WeChatLoginInvokeItem)item).getOutput();
			int errorCode=(int) result.code;
			// Code 0 reports success at once and 1 starts the first-login profile setup. -1, -2
			// and any other code fail with a toast and undo the push binding.
			switch(errorCode){
			case 0:
				bindPush();
				if(mControl!=null){
					mControl.onSuccess(LoginHttpRequestMode.WE_CHAT_LOGIN);
				}
				break;
			case 1:
				bindPush();
				// The nickname is stored locally before any network step, so it is kept even if
				// the download or upload fails.
				PreferencesUtils.setFirstRegister();
				User user=PreferencesUtils.getUser();
				user.setNickName(mWeChatNickName);
				PreferencesUtils.setUser(user);
				// Without an avatar URL, the profile update runs at once with Guid.empty as the
				// portrait.
				if(TextUtils.isEmpty(weChatAvatarUrl)){
					updateUser(Guid.empty);
				} else {
					// The avatar always goes to the same file in app storage; uploadWeChatPhoto
					// deletes it once the upload finishes.
					String tempfile=mContext.getFilesDir()+"/tempfile.png";
					new DownloadWeChatTask().execute(weChatAvatarUrl,tempfile);
				}
				break;
			case -1:
				delectBindPush();
				LoadView.dismiss();
				ToastUtils.shortShow(R.string.openid_is_empty);
				if(mControl!=null){
					mControl.onFailed(LoginHttpRequestMode.WE_CHAT_LOGIN);
				}
				break;
			case -2:
				delectBindPush();
				LoadView.dismiss();
				ToastUtils.shortShow(R.string.account_disabled);
				if(mControl!=null){
					mControl.onFailed(LoginHttpRequestMode.WE_CHAT_LOGIN);
				}
				break;
			default:
				delectBindPush();
				LoadView.dismiss();
				ToastUtils.shortShow(R.string.openid_is_empty);
				if(mControl!=null){
					mControl.onFailed(LoginHttpRequestMode.WE_CHAT_LOGIN);
				}
				break;
			}
		}
		/**
		 * Transport failure: show the HTTP error, dismiss the loading view, undo the push binding
		 * and report failure.
		 */
		@Override
		public void handleFailure(HttpInvokeItem item, boolean fromCache) {
			ToastUtils.showHttpError();
			LoadView.dismiss();
			delectBindPush();
			if(mControl!=null){
				mControl.onFailed(LoginHttpRequestMode.WE_CHAT_LOGIN);
			}
		}
	}


	private class PhoneLoginHttpEngineCallback implements HttpEngineCallback{

		@Override
		public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
			// The loading view is dismissed before the code is read, so it closes on every
			// outcome.
			LoadView.dismiss();
			HttpInvokeWrapper.Result result=((LoginInvokeItem)item).getOutput();
			int errorCode=(int) result.code;
			if(errorCode==0){
				bindPush();
				if(mControl!=null){
					mControl.onSuccess(LoginHttpRequestMode.PHONE_NUMBER_LOGIN);
				}
			} else {
				// Unknown codes show no message but still undo the push binding and report
				// failure.
				switch (errorCode) {
				case -1:
					//密码错误
					ToastUtils.shortShow(R.string.account_and_pass_not_match);
					break;
				case -2:
					//被禁用
					ToastUtils.shortShow(R.string.account_disabled);
					break;
				case -3:
					//该手机号未注册
					ToastUtils.shortShow(R.string.account_not_exits);
					break;
				default:
					break;
				}
				//流程失败，删除推送id
				delectBindPush();
				if(mControl!=null){
					mControl.onFailed(LoginHttpRequestMode.PHONE_NUMBER_LOGIN);
				}
			}
			
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean fromCache) {
			ToastUtils.showHttpError();
			LoadView.dismiss();
			delectBindPush();
			if(mControl!=null){
				mControl.onFailed(LoginHttpRequestMode.PHONE_NUMBER_LOGIN);
			}
		}
		
	}
	
	/**
	 * 上传
	 */
	private void uploadWeChatPhoto(final String path){
		// SentFile supplies the temp file's bytes; the upload completes asynchronously through the
		// listener.
		SentFile sentFile=new SentFile(path, false);
		new UploadFile(sentFile.getFileBytes(mContext), new OnUploadStatusListener() {
			@Override
			public void uploadCompleted(boolean isSucceeded,Guid fileId) {
				//删除临时文件
				File file=new File(path);
				// The temp file is removed whether or not the upload succeeded.
				if(file.exists()){
					file.delete();
				}
				// A failed upload still reports WE_CHAT_FIRST_LOGIN success, just without a new
				// portrait. On success, the profile update runs only when a listener is set.
				if(isSucceeded){
					if(mControl!=null){
						updateUser(fileId);
					}
				} else {
					if(mControl!=null){
						mControl.onSuccess(LoginHttpRequestMode.WE_CHAT_FIRST_LOGIN);
					}
				}
			}
			
		});
	}
	private class DownloadWeChatTask extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... sUrl) {
			InputStream input = null;
			OutputStream output = null;
			HttpURLConnection connection = null;
			// sUrl[0] is the image URL and sUrl[1] the target path, which is also returned as the
			// success result.
			String temp=sUrl[1];
			try {
				URL url = new URL(sUrl[0]);
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					// the result is used as a file path, so report failure as null
					temp = null;
					return temp;
				}
				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				output = new FileOutputStream(temp);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					// allow canceling
					if (isCancelled()) {
						input.close();
						// On cancel the task returns null; the finally block still closes both
						// streams and disconnects.
						return null;
					}
					// Percentage example: 2048 of 8192 bytes gives 25. With an unknown length (-1
					// or 0), no progress is published.
					total += count;
					// publishing the progress....
					if (fileLength > 0){
						// only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					}
					output.write(data, 0, count);
				}
			} catch (Exception e) {
				// Any error, such as a bad URL or a failed write, becomes a null result, which
				// onPostExecute treats like having no avatar.
				temp = null;
			} finally {
				try {
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				} catch (IOException ignored) {
					ignored.printStackTrace();
				}

				if (connection != null)
					connection.disconnect();
			}
			return temp;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the main thread. A path starts the upload; null or empty reports the first
			// login without a portrait.
			if(!TextUtils.isEmpty(result)){
				uploadWeChatPhoto(result);
			} else {
				if(mControl!=null){
					mControl.onSuccess(LoginHttpRequestMode.WE_CHAT_FIRST_LOGIN);
				}
			}
		}
		
	}
	/**
	 * Saves the portrait ID and the nickname locally, then sends the whole user to the server.
	 */
	private void updateUser(Guid changePhotoId){
		User user=PreferencesUtils.getUser();
		user.setPortrait(changePhotoId);
		user.setNickName(mWeChatNickName);
		PreferencesUtils.setUser(user);
		HttpEngine engine = ShiJuApplicaton.getAccessTokenEngine();
		UpdateUserInvokeItem updateUserInvokeItem = new UpdateUserInvokeItem(user);
		engine.invokeAsync(updateUserInvokeItem, HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
			@Override
			public void handleSuccess(HttpInvokeItem item, boolean fromCache) {
				HttpInvokeWrapper.Result result=((UpdateUserInvokeItem)item).getOutput();
				// Both result codes and a transport failure report WE_CHAT_FIRST_LOGIN success, so
				// a failed profile update never blocks the login.
				if(result.code==0){
					if(mControl!=null){
						mControl.onSuccess(LoginHttpRequestMode.WE_CHAT_FIRST_LOGIN);
					}
				} else {
					if(mControl!=null){
						mControl.onSuccess(LoginHttpRequestMode.WE_CHAT_FIRST_LOGIN);
					}
				}
			}
			
			@Override
			public void handleFailure(HttpInvokeItem item, boolean fromCache) {
				if(mControl!=null){
					mControl.onSuccess(LoginHttpRequestMode.WE_CHAT_FIRST_LOGIN);
				}
			}
		});
	}
}
