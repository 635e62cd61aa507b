/*
 * A two-step screen for either registering or resetting a password, chosen by the "type" extra. In
 * step one the user enters a phone number and a verification code: the send-code button asks the
 * server to send a code, and commit verifies it. When verification succeeds, onSuccess switches to
 * step two, where a password and its confirmation are entered and commit sends a register or reset
 * request. Every request goes through RegisterHttpRequestMode, which reports back to this activity
 * through onSuccess with the request code. Text watchers keep the cached field strings current and
 * enable or disable the commit button.
 */
package com.obrevan.shiju.activity;

import android.common.FormatValidation;
import android.common.SystemUtility;
import android.common.http.HttpEngine;
import android.common.http.HttpInvokeItem;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.GetVerificationCodeInvokeItem;
import com.obrevan.shiju.httpInvokeItem.RegisterInvokeItem;
import com.obrevan.shiju.httpInvokeItem.ResetPasswordInvokeItem;
import com.obrevan.shiju.httpInvokeItem.VerificationCodeInvokeItem;
import com.obrevan.shiju.mode.register.RegisterHttpControl;
import com.obrevan.shiju.mode.register.RegisterHttpRequestMode;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.widget.LoadView;

public class RegisterOrForgetPasswordActivity extends BaseActivity implements
		OnClickListener, RegisterHttpControl {

	private View mFristLayout;
	private View mSecondLayout;
	private ImageView mTwoStepIv;
	private ImageView mOneStepIv;
	private Button mSendCodeBtn;
	private Button mNextBtn;
	private TextView mTitleTv;
	private TextView mFindTroubleTv;
	private EditText mAccountEt;
	private EditText mCodeEt;
	private EditText mPassEt;
	private EditText mConfirePassEt;
	private RegisterHttpRequestMode mRegisterHttpMode;

	/**
	 * ConstantUtils.LOGIN_TO_REGISTER means registration; any other value is treated as a password
	 * reset.
	 */
	private int mType;
	/**
	 * Trimmed field values kept current by the text watchers; the click handlers read these rather
	 * than the fields.
	 */
	private String mPhoneNumber;
	private String mConfirePass;
	private String mPass;
	private String mCode;
	/**
	 * Stays true until the code check succeeds (code 4), after which the commit button sends
	 * register or reset instead.
	 */
	private boolean isFristStep = true;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type",
				ConstantUtils.LOGIN_TO_REGISTER);
		setContentView(R.layout.activity_register);
		initView();
	}

	@Override
	protected boolean setActionBarVisibility() {
		return false;
	}

	private void initView() {
		mTwoStepIv = findViewByIds(R.id.iv_two_step);
		mOneStepIv = findViewByIds(R.id.iv_one_step);
		mAccountEt = findViewByIds(R.id.etPhoneNumber);
		mCodeEt = findViewByIds(R.id.etCode);
		mPassEt = findViewByIds(R.id.etPassWord);
		mConfirePassEt = findViewByIds(R.id.etConfirePassword);
		mNextBtn = findViewByIds(R.id.btnCommit);
		mSendCodeBtn = findViewByIds(R.id.btnGetCode);
		mTitleTv = findViewByIds(R.id.tvTitle);
		mFindTroubleTv = findViewByIds(R.id.tvFindTrouble);
		mFristLayout = findViewById(R.id.first);
		mSecondLayout = findViewById(R.id.second);
		int titleResId;
		Drawable drawable;
		if (mType == ConstantUtils.LOGIN_TO_REGISTER) {
			titleResId = R.string.register_account;
			drawable = getResources().getDrawable(R.drawable.register_icon);
		} else {
			titleResId = R.string.forget_password_1;
			drawable = getResources()
					.getDrawable(R.drawable.forget_pass_icon);
		}
		// setCompoundDrawables draws nothing unless the drawable's bounds are set, so they are
		// sized to its minimum width and height first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		mTitleTv.setText(titleResId);
		mTitleTv.setCompoundDrawables(drawable, null, null, null);
		// This activity is passed as the RegisterHttpControl that receives onSuccess and onFailed
		// for each request.
		mRegisterHttpMode = new RegisterHttpRequestMode(this, mSendCodeBtn,
				mAccountEt, this);
		setListener();
	}

	private void setListener() {
		mNextBtn.setOnClickListener(this);
		mSendCodeBtn.setOnClickListener(this);
		mFindTroubleTv.setOnClickListener(this);
		findViewById(R.id.tvExitAccount).setOnClickListener(this);
		findViewById(R.id.root).setOnClickListener(this);
		addFirstTextChangedListener(mAccountEt);
		addFirstTextChangedListener(mCodeEt);
		addSecondTextChangedListener(mPassEt);
		addSecondTextChangedListener(mConfirePassEt);
	}

	/**
	 * Used for both the account and code fields, and reads both fields each time, so a change to
	 * either one re-evaluates the buttons. Send-code follows whether the phone is non-empty, but
	 * only while isGetCode() is false. Commit is enabled only when both phone and code are
	 * non-empty, and bg_btn_commit_enable is the disabled background.
	 */
	private void addFirstTextChangedListener(EditText editText) {
		editText.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mPhoneNumber = mAccountEt.getText().toString().trim();
				if (!mRegisterHttpMode.isGetCode()) {
					if (!TextUtils.isEmpty(mPhoneNumber)) {
						mSendCodeBtn.setEnabled(true);	
					}else {
						mSendCodeBtn.setEnabled(false);
					}
				}
				mCode = mCodeEt.getText().toString().trim();
				if (!TextUtils.isEmpty(mCode) && !TextUtils.isEmpty(mPhoneNumber)) {
					mNextBtn.setEnabled(true);
					mNextBtn.setBackgroundResource(R.drawable.bg_btn_commit);
				}else {
					mNextBtn.setEnabled(false);
					mNextBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable);
				}
			}
		});

	}

	/**
	 * Step-two watcher that looks only at the two password fields; commit is enabled when both are
	 * non-empty, even if they differ.
	 */
	private void addSecondTextChangedListener(EditText editText) {
		editText.addTextChangedListener(new MyTextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				mPass = mPassEt.getText().toString().trim();
				mConfirePass = mConfirePassEt.getText().toString().trim();
				if (TextUtils.isEmpty(mPass) || TextUtils.isEmpty(mConfirePass)) {
					mNextBtn.setEnabled(false);
					mNextBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable);
				}else {					
					mNextBtn.setEnabled(true);
					mNextBtn.setBackgroundResource(R.drawable.bg_btn_commit);
				}
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCommit:
			nextOrCommint();
			break;
		// Tapping the background hides the soft keyboard.
		case R.id.root:
			InputMethodUtils.hideSoftInputMode(mContext, v);
			break;
		case R.id.btnGetCode:
			// The phone number is format-checked only before sending a code; an invalid number
			// sends no request.
			if (!FormatValidation.isPhoneNumber(mPhoneNumber)) {
				ToastUtils.shortShow(R.string.phone_number_error);
				return;
			}
			HttpEngine engine = ShiJuApplicaton.getGlobalEngine();
			// code purpose: 0 for registration, 10 for password reset
			int codeType = mType == ConstantUtils.LOGIN_TO_REGISTER ? 0 : 10;
			HttpInvokeItem getVerificationCodeInvokeItem = new GetVerificationCodeInvokeItem(
					mPhoneNumber, codeType);
			// The codes passed to requestHttp here match the cases in onSuccess: 1 is reset, 2 is
			// register, 4 is the code check. Code 0 (send code) has no onSuccess branch.
			mRegisterHttpMode.requestHttp(RegisterHttpRequestMode.GET_CODE,
					engine, getVerificationCodeInvokeItem);
			break;
		case R.id.tvFindTrouble:
			// Confirming this dialog calls confirmed(), which opens the email intent.
			showDialog(getString(R.string.send_email_to,
					getString(R.string.customer_email)));
			break;
		case R.id.tvExitAccount:
			finish(true);
			break;
		}

	}

	private void nextOrCommint() {
		// Step one sends the phone number and code for checking; the screen changes only when
		// onSuccess reports the check.
		if (isFristStep) {
			LoadView.show(mContext);
			HttpEngine engine = ShiJuApplicaton.getGlobalEngine();
			HttpInvokeItem verificationCodeInvokeItem = new VerificationCodeInvokeItem(
					mPhoneNumber, mCode);
			mRegisterHttpMode.requestHttp(RegisterHttpRequestMode.VERFICATION_CODE,
					engine, verificationCodeInvokeItem);
		} else if (!mPass.equals(mConfirePass)) {
			ToastUtils.shortShow(R.string.pass_confirepass_different);
		} else if (mPass.length() < 6) {

			ToastUtils.shortShow(R.string.password_is_short);
		} else if (mType == ConstantUtils.LOGIN_TO_REGISTER) {
			LoadView.show(mContext);
			HttpEngine engine = ShiJuApplicaton.getGlobalEngine();
			HttpInvokeItem registerItem = new RegisterInvokeItem(mPhoneNumber,
					mPass, mCode);
			mRegisterHttpMode.requestHttp(RegisterHttpRequestMode.REGISTER, engine,
					registerItem);
		} else {
			LoadView.show(mContext);
			HttpEngine engine = ShiJuApplicaton.getGlobalEngine();
			HttpInvokeItem resetPasswordItem = new ResetPasswordInvokeItem(
					mPhoneNumber, mPass, mCode);
			mRegisterHttpMode.requestHttp(
					RegisterHttpRequestMode.RESET_PASS, engine, resetPasswordItem);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the post-registration profile screen passes RESULT_OK on and
		// closes this screen.
		if (resultCode == RESULT_OK && requestCode ==ConstantUtils.REGISTER_SUCCESS_EDIT_USER) {
			setResult(RESULT_OK);
			finish();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request helper's handler so nothing posts back after the activity is gone.
		mRegisterHttpMode.cancelHandler();
	}

	@Override
	public void onSuccess(int which, Object object) {
		switch (which) {
		case RegisterHttpRequestMode.RESET_PASS:
			// After a reset, the phone number is stored as the account and RESULT_OK goes back to
			// the caller.
			PreferencesUtils.setAccount(mPhoneNumber);
			setResult(RESULT_OK);
			finish();
			break;
		case RegisterHttpRequestMode.REGISTER:
			// After registering, the user is marked logged in and sent to UserEditActivity with
			// "isFrist" true; this screen stays open until onActivityResult.
			PreferencesUtils.setLogin(true);		
			Intent intent = new Intent(mContext, UserEditActivity.class);
			intent.putExtra("isFrist", true);
			startActivityForResult(intent,ConstantUtils.REGISTER_SUCCESS_EDIT_USER);				
			break;
		case RegisterHttpRequestMode.VERFICATION_CODE:
			// Moves to step two; commit stays disabled until the step-two watcher sees both
			// password fields filled.
			isFristStep = false;
			mNextBtn.setEnabled(false);
			mNextBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable);
			mNextBtn.setText(R.string.commit);
			mFristLayout.setVisibility(View.GONE);
			mSecondLayout.setVisibility(View.VISIBLE);
			mTwoStepIv.setImageResource(R.drawable.step_two_select);
			mOneStepIv.setImageResource(R.drawable.step_one_no_select);
			mFindTroubleTv.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onFailed() {

	}

	@Override
	protected void confirmed() {
		// createSendEmailIntent gets the customer email and an empty string; if starting the
		// intent throws, for example because no app handles it, a toast is shown instead.
		try {
			startActivity(SystemUtility.createSendEmailIntent(getString(R.string.customer_email),
					""));
		} catch (Exception e) {
			ToastUtils.shortShow(R.string.no_instanll_application);
		}
	}
}
