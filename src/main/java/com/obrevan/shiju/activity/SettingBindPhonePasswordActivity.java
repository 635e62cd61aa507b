/*
 * Collects a password and its confirmation to finish binding a phone number. A watcher on both
 * fields enables the commit button only when both are non-empty. On commit, the password is
 * checked and then sent to BindAccountHttpRequestMode with the phone number and code taken from
 * the launching intent. The resulting Account is returned to the caller with RESULT_OK.
 */
package com.obrevan.shiju.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.httpInvokeItem.BindPhoneNumberInvokeItem;
import com.obrevan.shiju.mode.bind.BindAccountHttpControl;
import com.obrevan.shiju.mode.bind.BindAccountHttpRequestMode;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.ToastUtils;

public class SettingBindPhonePasswordActivity extends BaseActivity implements BindAccountHttpControl{
	/**
	 * 密码
	 */
	private EditText mPasswordEt;
	/**
	 * 确认密码
	 */
	private EditText mConfirePassEt;
	/**
	 * Refreshed from both fields on every edit of either field; the commit handler reads these
	 * copies, not the fields.
	 */
	private String mPassword;
	private String mConfirePass;
	private Button mCommitBtn;
	private BindAccountHttpRequestMode mMode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_bind_phone_password);
		initView();
	}
	@Override
	protected boolean setActionBarVisibility() {
		setLeftViewVisibility(true);
		setCustomTitle(R.string.setting_bind_phone_password_activity_title);
		return true;
	}
	private void initView() {
		mConfirePassEt = findViewByIds(R.id.etConfirePassword);
		mPasswordEt = findViewByIds(R.id.etPassWord);
		addTextChangedListener(mConfirePassEt);
		addTextChangedListener(mPasswordEt);
		mCommitBtn = findViewByIds(R.id.btnCommit);
		setCommitClickListener();
		mMode = new BindAccountHttpRequestMode(this, this);
	}
	private void setCommitClickListener() {
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order: a mismatch is reported before a password that is too short.
				// Both fields must match and be at least 6 characters.
				if (!mPassword.equals(mConfirePass))
					ToastUtils.shortShow(R.string.pass_confirepass_different);
				else if(mPassword.length() < 6)
					ToastUtils.shortShow(R.string.password_is_short);
				else {
					// The phone number and code come from the "phoneNumber" and "Code" extras of
					// the starting intent.
					String phoneNumber = getIntent().getStringExtra("phoneNumber");
					String code = getIntent().getStringExtra("Code");
					BindPhoneNumberInvokeItem item = new BindPhoneNumberInvokeItem(phoneNumber, mPassword,
							code);
					mMode.requestHttp(BindAccountHttpRequestMode.BIND_ACCOUNT,
							getAccessTokenEngine(), item, true);
				}
			}
		});
	}
	/**
	 * The same watcher goes on both fields and reads both, so an edit to either one re-evaluates
	 * the button.
	 */
	private void addTextChangedListener(EditText et) {
		et.addTextChangedListener(new MyTextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				mPassword= mPasswordEt.getText().toString();
				mConfirePass = mConfirePassEt.getText().toString();
				// The button's enabled state and background change together, so its look matches
				// whether it accepts clicks.
				if (TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mConfirePass)) {
					mCommitBtn.setEnabled(false);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable_1);
				}else {
					mCommitBtn.setEnabled(true);
					mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
				}
			}
		});
	}
	@Override
	public void onSuccess(int type, Object... data) {
		// Expects data[0] to be the bound Account; it goes back to the caller under the "object"
		// extra.
		Account account = (Account) data[0];
		Intent intent = getIntent();
		intent.putExtra("object", account);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onFailed(int type) {
		
	}
}
