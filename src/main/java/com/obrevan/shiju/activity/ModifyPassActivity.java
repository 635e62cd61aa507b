/*
 * Lets the user change their password. A shared text watcher copies the three input fields into
 * cached strings and enables the commit button only when all three are non-empty. On commit, the
 * cached strings are validated. If they pass, a loading view is shown and the old and new
 * passwords are sent asynchronously. This activity is the callback: it dismisses the loader and
 * reports the server's result code.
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

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.UpdatePasswordInvokeItem;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

public class ModifyPassActivity extends BaseActivity implements HttpEngineCallback{
	
	/**
	 * Cached copies of the three fields, refreshed by mMyTextWatcher on every edit; checkData and
	 * requestUpdatePassword read these strings rather than the views.
	 */
	private String mOldPass;
	private String mNewPass;
	private String mConfirePass;
	private EditText mOldPassEt;
	private EditText mNewPassEt;
	private EditText mConfirePassEt;
	private Button mCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pass);
		initView();
	}

	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.modify_pass_activity_title);
		return true;
	}
	
	private void initView() {
		mOldPassEt = findViewByIds(R.id.etOldPassword);
		mConfirePassEt = findViewByIds(R.id.etConfirePassword);
		mNewPassEt = findViewByIds(R.id.etPassWord);
		addTextChangedListener(mOldPassEt);
		addTextChangedListener(mConfirePassEt);
		addTextChangedListener(mNewPassEt);
		mCommitBtn = findViewByIds(R.id.btnCommit);
		mCommitBtn.setOnClickListener(mCommitClickListener);
	}
	
	private View.OnClickListener mCommitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(checkData()) {
				requestUpdatePassword();
			}
		}
	};
	
	/**
	 * 检查密码设置是否合法
	 */
	private boolean checkData(){
		// Checks run in order and only the first failure is toasted: with old "abc" the short-old
		// message shows even if new and confirm differ; with old "abcdef", new "123456" and
		// confirm "123457" the mismatch message shows.
		boolean passIsOk = false;

		if (mOldPass.length() < 6) {
			ToastUtils.shortShow(R.string.password_old_short);
		} else if (!mNewPass.equals(mConfirePass)) {
			ToastUtils.shortShow(R.string.pass_confirepass_different);
		} else if (mNewPass.length() < 6) {
			ToastUtils.shortShow(R.string.password_new_short);
		} else {
			passIsOk = true;
		}
		return passIsOk;
	}
	
	private void addTextChangedListener(EditText et) {
		et.addTextChangedListener(mMyTextWatcher);
	}

	private MyTextWatcher mMyTextWatcher = new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// All three fields are re-read whichever view changed, because this one watcher
				// instance is attached to all three EditTexts.
				mOldPass = mOldPassEt.getText().toString();
				mNewPass = mNewPassEt.getText().toString();
				mConfirePass = mConfirePassEt.getText().toString();
				// Only non-emptiness gates the button here; the length and match rules are left to
				// checkData on click.
				if (!TextUtils.isEmpty(mOldPass)
						&& !TextUtils.isEmpty(mNewPass)
						&& !TextUtils.isEmpty(mConfirePass)) {
					mCommitBtn.setEnabled(true);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
				} else {
					mCommitBtn.setEnabled(false);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable_1);
				}
			}
		};
	
	private void requestUpdatePassword() {
		// The loader stays up until handleSuccess or handleFailure dismisses it.
		LoadView.show(mContext);
		UpdatePasswordInvokeItem item = new UpdatePasswordInvokeItem(mOldPass, mNewPass);
		getAccessTokenEngine().invokeAsync(item, HttpInvokeType.SERVER_ONLY, true, this);
	}

	@Override
	public void handleSuccess(HttpInvokeItem item, boolean isCache) {
		LoadView.dismiss();
		HttpInvokeWrapper.Result result = ((UpdatePasswordInvokeItem) item).getOutput();
		// Code 0 closes the activity via finish(true); -1 and -2 map to their own messages; any
		// other code shows a generic failure message.
		if(result.code == 0) {
			ToastUtils.shortShow(R.string.update_password_success);
			finish(true);
		}else if(result.code == -1) {
			ToastUtils.shortShow(R.string.no_bind_phone_number);
		}else if(result.code == -2) {
			ToastUtils.shortShow(R.string.old_password_erroe);
		}else {
			ToastUtils.shortShow(R.string.update_password_failed);
		}
	}

	@Override
	public void handleFailure(HttpInvokeItem item, boolean isCache) {
		ToastUtils.showHttpError();
		LoadView.dismiss();
	}
}
