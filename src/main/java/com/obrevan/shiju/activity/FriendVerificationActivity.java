/*
 * Sends a friend request with a verification message to the user whose Guid arrives in the
 * "userId" extra. The message starts as the verification_text string filled with the signed-in
 * user's nickname, with the cursor at its end and a counter of the 30 counted characters left. The
 * action bar's finish button sends the trimmed text in a GetAllFriendRequestInvokeItem unless that
 * text is empty. Response code 0 returns RESULT_OK and closes the screen; another code or a
 * transport failure shows a toast and keeps the screen open.
 */
package com.obrevan.shiju.activity;

import android.common.Guid;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendRequestInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

public class FriendVerificationActivity extends BaseActivity implements
		HttpEngineCallback {
	/**
	 * Character budget for the counter, which shows 30 minus the current text length.
	 */
	private static final int MAX_COUNT = 30;
	private EditText mVerificationEt;
	private TextView mReminedCountTv;
	/**
	 * Recipient of the request, read from the intent in initView.
	 */
	private Guid mTargetUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verification);
		initView();
	}

	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.friend_verification_activity_title);
		setRightTextViewVisibility(R.string.finishs);
		return true;
	}

	@Override
	protected void responseToRightClick() {
		// The keyboard is hidden before validation. An empty trimmed text shows a toast and sends
		// nothing.
		String text = mVerificationEt.getText().toString().trim();
		InputMethodUtils.hideSoftInputMode(mContext, mVerificationEt);
		if (TextUtils.isEmpty(text)) {
			ToastUtils.shortShow(R.string.verification_text_not_empty);
		} else {
			requestAddFriend(text);
		}
	}

	@Override
	protected void responseToLeftClick() {
		super.responseToLeftClick();
		InputMethodUtils.hideSoftInputMode(mContext, mVerificationEt);
	}

	private void initView() {
		mTargetUserId = (Guid) getIntent().getSerializableExtra("userId");
		mVerificationEt = findViewByIds(R.id.metVerificationText);
		mReminedCountTv = findViewByIds(R.id.tvReminedCount);
		// PreferencesUtils.getUser() must return a user here, because its nickname fills the
		// default message.
		User user = PreferencesUtils.getUser();
		String text = getString(R.string.verification_text, user.getNickName());
		mVerificationEt.setText(text);
		mReminedCountTv.setText((MAX_COUNT - text.length()) + "");
		// Puts the cursor after the default text, so typing adds to the end of it.
		mVerificationEt.setSelection(text.length());
		addTextChangedListener();
	}

	private void addTextChangedListener() {
		mVerificationEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String text = mVerificationEt.getText().toString().trim();
				// Counts only the trimmed text, so 28 characters followed by trailing spaces still
				// leave 2.
				mReminedCountTv.setText((MAX_COUNT - text.length()) + "");
			}
		});
	}

	private void requestAddFriend(String text) {
		LoadView.show(this);
		GetAllFriendRequestInvokeItem getAllFriendRequestInvokeItem = new GetAllFriendRequestInvokeItem(
				mTargetUserId, text);
		getAccessTokenEngine().invokeAsync(getAllFriendRequestInvokeItem,
				HttpInvokeType.SERVER_ONLY, true, this);
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean cache) {
		LoadView.dismiss();
		GetAllFriendRequestInvokeItem getAllFriendRequestInvokeItem = (GetAllFriendRequestInvokeItem) item;
		HttpInvokeWrapper.Result result = getAllFriendRequestInvokeItem.getOutput();
		// Code 0 tells the caller through RESULT_OK that the request was sent; any other code
		// shows the send-failed toast and keeps the screen open.
		if (result.code == 0) {
			ToastUtils.shortShow(R.string.verification_send_success);
			setResult(RESULT_OK);
			finish(true);
		} else {
			ToastUtils.shortShow(R.string.verification_send_failed);
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean cache) {
		LoadView.dismiss();
		ToastUtils.showHttpError();
	}
}
