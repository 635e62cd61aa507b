/*
 * Sends the sign-up, password-reset and code requests asynchronously. requestHttp picks a callback
 * class by the request constant, and each callback reads the integer result code. It shows a toast
 * for known error codes and reports success to the RegisterHttpControl with the same constant. All
 * callbacks share one CountdownMode built from the given button and EditText. A code request
 * starts it, a failed code request restores the button after a second, and a passed verification
 * stops the ticking.
 */
package com.obrevan.shiju.mode.register;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.GetVerificationCodeInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.httpInvokeItem.RegisterInvokeItem;
import com.obrevan.shiju.httpInvokeItem.ResetPasswordInvokeItem;
import com.obrevan.shiju.httpInvokeItem.VerificationCodeInvokeItem;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

public class RegisterHttpRequestMode {
	public static final int GET_CODE = 0;
	private CountdownMode mCountdownMode;
	public static final int RESET_PASS = 1;
	public static final int REGISTER = 2;
	/**
	 * These constants come back unchanged as the which argument of onSuccess. A which value
	 * matching none of them sends no request.
	 */
	public static final int VERFICATION_CODE = 4;
	private RegisterHttpControl mControl;
	public RegisterHttpRequestMode(Context context, Button button, EditText editText, RegisterHttpControl control) {
		mCountdownMode = new CountdownMode(context, button, editText);
		mControl = control;
		
	}
	
	public void resetSend() {
		mCountdownMode.resetSend();
	}
	
	public boolean isGetCode() {
		return mCountdownMode.isGetCode();
	}
	
	public void cancelHandler() {
		mCountdownMode.cancelHandler();
	}
	
	public void requestHttp(int which, HttpEngine httpEngine, HttpInvokeItem item, Object... args) {
		switch(which) {
		case GET_CODE:
			// Started before the request is sent, so the button is already disabled while the
			// request is pending.
			mCountdownMode.startCountdown();
			// Every request passes SERVER_ONLY and true to invokeAsync with a fresh callback object.
			httpEngine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new GetCodeCallbacks());
			break;
		case RESET_PASS:
			httpEngine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new ResetPassCallbacks());
			break;
		case REGISTER:
			httpEngine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new RegisterCallbacks());
			break;
		case VERFICATION_CODE:
			httpEngine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new VerficationCallbacks());
			break;
		}
	}
	
	private class GetCodeCallbacks implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			Result result = ((GetVerificationCodeInvokeItem)item).getOutput();
			int code = (int)result.code;
			// Code 0 is success. The codes -1 and -2 show their own toasts and restore the button
			// after one second, and any other code leaves the countdown running. The success toast
			// appears only when a control is set.
			if(code == 0) {
				if(mControl != null) {
					mControl.onSuccess(GET_CODE, null);
					ToastUtils.shortShow(R.string.get_code_success);
				}
			} else if(code == -1) {
				mCountdownMode.resetDelayed();
				ToastUtils.shortShow(R.string.phone_number_sing_up);
			} else if(code == -2) {
				mCountdownMode.resetDelayed();
				ToastUtils.shortShow(R.string.phone_number_not_sing_up);
			}
			
		}
		
		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			// A transport failure also restores the button after a second, so the user can ask
			// again.
			mCountdownMode.resetDelayed();
			ToastUtils.showHttpError();
		}
	}
	
	private class ResetPassCallbacks implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			Result result = ((ResetPasswordInvokeItem)item).getOutput();
			int code = (int)result.code;
			// A code other than 0, -1 or -2 ends with only the progress view dismissed.
			if(code == 0) {
				if(mControl != null) {
					mControl.onSuccess(RESET_PASS, null);
				}
			} else if(code == -1) {
				ToastUtils.shortShow(R.string.invalid_verification_code);
			} else if(code == -2) {
				ToastUtils.shortShow(R.string.account_not_exits);
			}
		}
		
		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			ToastUtils.showHttpError();
		}
	}
	
	private class RegisterCallbacks implements HttpEngineCallback {
		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			Result result = ((RegisterInvokeItem)item).getOutput();
			int code = (int)result.code;
			// Here the progress view is dismissed only on a non-zero code; on code 0 it stays
			// shown while the control receives REGISTER.
			if(code == 0) {
				if(mControl != null) {
					mControl.onSuccess(REGISTER, null);
				}
			} else {
				LoadView.dismiss();
				if(code == -1) {
					ToastUtils.shortShow(R.string.invalid_verification_code);
				} else if(code == -2) {
					ToastUtils.shortShow(R.string.account_exits);
				}
			}
		}
		
		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			ToastUtils.showHttpError();
		}
	}
	
	private class VerficationCallbacks implements HttpEngineCallback {

		@Override
		public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			Result result = ((VerificationCodeInvokeItem)item).getOutput();
			int code = (int)result.code;
			if(code == 0) {
				if(mControl != null) {
					// Removes the pending countdown tick so the label stops changing; the button
					// text is not restored here.
					cancelHandler();
					mControl.onSuccess(VERFICATION_CODE, null);
				}
			} else {
				// Every non-zero code, not only -1, is reported as an invalid code.
				ToastUtils.shortShow(R.string.invalid_verification_code);
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
			LoadView.dismiss();
			ToastUtils.showHttpError();
		}

	}
}
