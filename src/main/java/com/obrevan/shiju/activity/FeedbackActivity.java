/*
 * Collects a feedback text and posts it to the server. A text watcher stores the trimmed text in
 * mFeedBackContent and enables the commit button only when that text is non-empty. It also shows
 * how many of the 30 counted characters remain. The commit button sends mFeedBackContent in a
 * FeedBackInvoteItem, and the response closes the activity on code 0 or shows an error toast.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.FeedBackInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

public class FeedbackActivity extends BaseActivity implements HttpEngineCallback {
	/**
	 * Character budget shown by the counter. The remaining count is 30 minus the trimmed length;
	 * for example, typing "hello" leaves 25.
	 */
	private static final int MAX_COUNT = 30;
	private EditText mFeedBackEt;
	private TextView mReminedCountTv;
	private Button mCommitBtn;
	/**
	 * The trimmed text as of the last change. It is null until the first edit, and it is what
	 * requestFeedBack sends.
	 */
	private String mFeedBackContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.feedback_activity_title);
		return true;
	}

	@Override
	protected void responseToLeftClick() {
		super.responseToLeftClick();
		InputMethodUtils.hideSoftInputMode(mContext, mFeedBackEt);
	}

	private void initView() {
		mFeedBackEt = findViewByIds(R.id.etFeedBackContent);
		mReminedCountTv = findViewByIds(R.id.tvReminedCount);
		mReminedCountTv.setText(MAX_COUNT + "");
		mCommitBtn = findViewByIds(R.id.btnCommit);
		addTextChangedListener();
		setCommitClickListener();
	}

	private void setCommitClickListener() {
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestFeedBack();
			}
		});
	}

	private void addTextChangedListener() {
		mFeedBackEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Because the text is trimmed, input made only of whitespace counts as empty and
				// keeps the button disabled.
				mFeedBackContent = mFeedBackEt.getText().toString().trim();
				if (TextUtils.isEmpty(mFeedBackContent)) {
					mCommitBtn.setEnabled(false);
					mCommitBtn
							.setBackgroundResource(R.drawable.bg_btn_commit_enable_1);
				} else {
					mCommitBtn.setEnabled(true);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
				}
				mReminedCountTv.setText((MAX_COUNT - mFeedBackContent.length())
						+ "");
			}
		});
	}

	private void requestFeedBack() {
		// The loading view is dismissed in whichever handler receives the response.
		LoadView.show(this);
		FeedBackInvoteItem feedBackInvoteItem = new FeedBackInvoteItem(
				mFeedBackContent);
		// SERVER_ONLY and true are passed through unchanged to the engine together with this callback.
		getAccessTokenEngine().invokeAsync(feedBackInvoteItem,
				HttpInvokeType.SERVER_ONLY, true, this);
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean cache) {
		LoadView.dismiss();
		FeedBackInvoteItem feedBackInvoteItem = (FeedBackInvoteItem) item;
		HttpInvokeWrapper.Result result = feedBackInvoteItem.getOutput();
		// Only output code 0 counts as sent. Any other code keeps the activity open and shows the
		// HTTP error toast.
		if (result.code == 0) {
			ToastUtils.shortShow(R.string.feedback_success);
			finish(true);
		}else{
			ToastUtils.showHttpError();
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean cache) {
		LoadView.dismiss();
		ToastUtils.showHttpError();
	}
}
