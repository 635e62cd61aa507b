/*
 * Sends account bind, unbind and list requests through an HttpEngine the caller supplies.
 * requestHttp picks a callback by action code and may show the shared LoadView first. Each
 * callback's success path dismisses that view. A server code of 0 is reported to the
 * BindAccountHttpControl with the action code and its data. Other codes and transport failures
 * become toasts chosen from string resources.
 */
package com.obrevan.shiju.mode.bind;

import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Context;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.httpInvokeItem.BindPhoneNumberInvokeItem;
import com.obrevan.shiju.httpInvokeItem.BindWeChatInvokeItem;
import com.obrevan.shiju.httpInvokeItem.DeleteBindInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetBindAccountsInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

/**
 * 绑定和修改手机号和微信账号的网络请求
 *
 */

public class BindAccountHttpRequestMode {

	/**
	 * 删除绑定账号操作码
	 */
	public static final int DELETE_ACCOUNT = 0;
	/**
	 * 绑定账号操作码
	 */
	public static final int BIND_ACCOUNT = 1;
	/**
	 * 获取账号列表操作码
	 */
	public static final int GET_ACCOUNT_LIST = 2;

	/**
	 * May be null; every callback checks it, so results are then dropped and only toasts appear.
	 */
	private BindAccountHttpControl mControl;
	private Context mContext;

	public BindAccountHttpRequestMode(BindAccountHttpControl control, Context context) {
		mControl = control;
		mContext = context;
	}

	/**
	 * 请求网络数据
	 *
	 * @param action 操作码
	 * @param engine 请求引擎
	 * @param item   请求数据包
	 * @param type   附加参数（删除时为账户类型，绑定时为是否显示加载框）
	 */
	public void requestHttp(int action, HttpEngine engine, HttpInvokeItem item, Object... type) {
		// An action code other than the three constants matches no case and sends nothing.
		switch (action) {
			case DELETE_ACCOUNT:
				LoadView.show(mContext);
				// DELETE_ACCOUNT requires type[0] to be an Integer account type. An empty array
				// throws ArrayIndexOutOfBoundsException. The type is handed to the callback, which
				// reports it on success and uses it to pick the failure text.
				int accountType = (int) type[0];
				engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new DeleteAccountCallback(accountType));
				break;
			case BIND_ACCOUNT:
				// For BIND_ACCOUNT the extra argument is optional: missing or false means no
				// loading view, true shows it.
				if (type != null && type.length > 0) {
					boolean showLoadView = (boolean) type[0];
					if (showLoadView) {
						LoadView.show(mContext);
					}
				}
				engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new BindAccountCallback());
				break;
			case GET_ACCOUNT_LIST:
				// This path shows no loading view, though its success callback still dismisses it.
				engine.invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, new GetAccountCallback());
				break;
		}
	}

	/**
	 * 绑定账号回调
	 */
	private class BindAccountCallback implements HttpEngineCallback {

		@Override
		public void handleSuccess(HttpInvokeItem invokeItem, boolean fromCache) {
			LoadView.dismiss();
			int code;
			boolean isWeChat = false;
			HttpInvokeWrapper.Result result;
			// One callback serves both bind kinds. Any item that is not a BindWeChatInvokeItem is
			// cast to BindPhoneNumberInvokeItem, so only these two item types may be sent with
			// BIND_ACCOUNT.
			if (invokeItem instanceof BindWeChatInvokeItem) {
				BindWeChatInvokeItem item = (BindWeChatInvokeItem) invokeItem;
				isWeChat = true;
				result = item.getOutput();
			} else {
				BindPhoneNumberInvokeItem item = (BindPhoneNumberInvokeItem) invokeItem;
				result = item.getOutput();
			}
			// result.code is narrowed to int. On 0 the "object" entry is passed on as the bound
			// Account.
			code = (int) result.code;
			if (code == 0) {
				Account account = (Account) result.get("object");
				if (mControl != null) {
					mControl.onSuccess(BIND_ACCOUNT, account);
				}
			} else {
				// Codes -1 and -2 get specific messages and any other code a generic one, each
				// chosen by isWeChat. For example, code -2 on a phone bind shows phone_alert_bind.
				switch (code) {
					case -1://验证码无效
						if (isWeChat) {
							ToastUtils.shortShow(R.string.openid_is_empty);
						} else {
							ToastUtils.shortShow(R.string.invalid_verification_code);
						}
						break;
					case -2://当前手机号已绑定其他用户
						if (isWeChat) {
							ToastUtils.shortShow(R.string.wechat_account_exit);
						} else {
							ToastUtils.shortShow(R.string.phone_alert_bind);
						}
						break;
					default://未知错误
						if (isWeChat) {
							ToastUtils.shortShow(R.string.wechat_bind_failed);
						} else {
							ToastUtils.shortShow(R.string.phone_bind_failed);
						}
						break;
				}

			}
		}

		@Override
		public void handleFailure(HttpInvokeItem httpInvokeItem, boolean fromCache) {
			// Transport failures show the generic HTTP error and never reach mControl.
			LoadView.dismiss();
			ToastUtils.showHttpError();
		}


	}

	/**
	 * 删除绑定账号回调
	 */
	private class DeleteAccountCallback implements HttpEngineCallback {
		/**
		 * The account type from requestHttp. Only Account.PHONE_NUMBER gets the phone message; any
		 * other value gets the WeChat one.
		 */
		private int accountType;

		public DeleteAccountCallback(int accountType) {
			this.accountType = accountType;
		}

		@Override
		public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean fromCache) {
			LoadView.dismiss();
			DeleteBindInvokeItem deleteBindInvokeItem = (DeleteBindInvokeItem) httpInvokeItem;
			HttpInvokeWrapper.Result result = deleteBindInvokeItem.getOutput();
			int code = (int) result.code;
			if (code == 0) {
				if (mControl != null) {
					// Reports DELETE_ACCOUNT together with the account type, so the caller knows
					// which binding was removed.
					mControl.onSuccess(DELETE_ACCOUNT, accountType);
				}
			} else if (code == -1) {//账号不存在
				// For code -1 only a toast is shown; mControl gets no call.
				ToastUtils.shortShow(R.string.account_not_exits);
			} else {
				if (accountType == Account.PHONE_NUMBER) {
					ToastUtils.shortShow(R.string.phone_delete_bind_failed);
				}else {
					ToastUtils.shortShow(R.string.wechat_delete_bind_failed);
				}
			}
		}

		@Override
		public void handleFailure(HttpInvokeItem httpInvokeItem, boolean fromCache) {
			LoadView.dismiss();
			ToastUtils.showHttpError();
		}
	}

	/**
	 * 获取绑定账号列表回调
	 */
	private class GetAccountCallback implements HttpEngineCallback {

		@Override
		public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean fromCache) {
			LoadView.dismiss();
			GetBindAccountsInvokeItem getBindAccountsInvokeItem = (GetBindAccountsInvokeItem) httpInvokeItem;
			HttpInvokeWrapper.Result result = getBindAccountsInvokeItem.getOutput();
			// The code is compared as a long. The "object_list" entry is passed on uncast as the
			// single data argument.
			if (result.code == 0L) {
				if (mControl != null) {
					mControl.onSuccess(GET_ACCOUNT_LIST, result.get("object_list"));
				}
			} else {
				// A failing cached response stays silent; only a non-cache response shows the
				// error.
				if (!fromCache) {
					ToastUtils.showHttpError();
				}
			}

		}

		@Override
		public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {
			// A failure flagged as from cache shows the loading view instead of dismissing it,
			// with no toast. Any other failure dismisses it and shows the HTTP error.
			if (isCache) {
				LoadView.show(mContext);
			} else {
				LoadView.dismiss();
				ToastUtils.showHttpError();
			}

		}
	}

}
