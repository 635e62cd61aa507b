/*
 * Binds a phone number in two steps: request a verification code for the typed number, then submit
 * number and code for checking. RegisterHttpRequestMode sends both requests and reports back
 * through onSuccess. Successful verification opens SettingBindPhonePasswordActivity, and its OK
 * result is passed to this screen's caller. Text watchers keep the trimmed field values and the
 * buttons' enabled state current.
 */
package com.obrevan.shiju.activity;

import android.common.FormatValidation;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.GetVerificationCodeInvokeItem;
import com.obrevan.shiju.httpInvokeItem.VerificationCodeInvokeItem;
import com.obrevan.shiju.mode.register.RegisterHttpControl;
import com.obrevan.shiju.mode.register.RegisterHttpRequestMode;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.ToastUtils;

public class BindPhoneNumberActivity extends BaseActivity implements View.OnClickListener, RegisterHttpControl {

    private EditText mPhoneNumberEt;
    private EditText mCodeEt;
    private Button mSendBtn;
    private Button mCommitBtn;
    /**
     * Given the send button and number field, and built only after initView has found them.
     */
    private RegisterHttpRequestMode mMode;
    /**
     * Trimmed copies of the two fields, refreshed on every edit by the shared watcher; null until
     * the first edit.
     */
    private String mPhoneNumber;
    private String mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone_number);
        initView();
    }

    @Override
    protected boolean setActionBarVisibility() {
        setLeftViewVisibility(true);
        setCustomTitle(R.string.number_bind);
        return true;
    }

    private void initView() {
        mPhoneNumberEt = findViewByIds(R.id.etPhoneNumber);
        mCodeEt = findViewByIds(R.id.etCode);
        mSendBtn = findViewByIds(R.id.btnSend);
        mCommitBtn = findViewByIds(R.id.btnCommit);
        mMode = new RegisterHttpRequestMode(this, mSendBtn, mPhoneNumberEt, this);
        setListener();
    }

    private void setListener(){
        addTextChangedListener(mPhoneNumberEt);
        addTextChangedListener(mCodeEt);
        mSendBtn.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (mSendBtn == view) {
            // The number's format is checked locally, and a toast replaces the request when it
            // fails.
            if (!FormatValidation.isPhoneNumber(mPhoneNumber)) {
                ToastUtils.shortShow(R.string.phone_number_error);
            } else {
                GetVerificationCodeInvokeItem item = new GetVerificationCodeInvokeItem(mPhoneNumber, 0);
                mMode.requestHttp(RegisterHttpRequestMode.GET_CODE, getAccessTokenEngine(), item);
            }
        } else if (mCommitBtn == view) {
            // Sends the current field values; the commit button is enabled only while both are
            // non-empty.
            VerificationCodeInvokeItem item = new VerificationCodeInvokeItem(mPhoneNumber, mCode);
            mMode.requestHttp(RegisterHttpRequestMode.VERFICATION_CODE, getAccessTokenEngine(), item);
        }
    }

    private void addTextChangedListener(EditText et){
        // Both fields get this same watcher, and it re-reads both, so either edit keeps number,
        // code and buttons in sync.
        et.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
                mCode = mCodeEt.getText().toString().trim();
                // While the mode reports isGetCode, this code leaves the send button's state to
                // the mode.
                if (!mMode.isGetCode()) {
                    if (!TextUtils.isEmpty(mPhoneNumber)) {
                        mSendBtn.setEnabled(true);
                    } else {
                        mSendBtn.setEnabled(false);
                    }
                }
                // Enabling and the background switch go together, so the button looks active
                // exactly when it can be pressed.
                if (!TextUtils.isEmpty(mCode) && !TextUtils.isEmpty(mPhoneNumber)) {
                    mCommitBtn.setEnabled(true);
                    mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit);
                } else {
                    mCommitBtn.setEnabled(false);
                    mCommitBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable_1);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The password step finished OK, so its data is returned unchanged and this screen
            // closes.
            if (requestCode == ConstantUtils.REQUEST_SETTING_BIND_PHONE_PASS) {
                setResult(RESULT_OK, data);
                finish();
            }
        }
    }

    @Override
    public void onSuccess(int type, Object object) {
        switch (type) {
            // Only successful verification is acted on; any other type, including the code
            // request, falls through to default.
            case RegisterHttpRequestMode.VERFICATION_CODE:
                // The send state is reset before moving on to the password screen.
                mMode.resetSend();
                Intent intent = new Intent(mContext, SettingBindPhonePasswordActivity.class);
                intent.putExtra("phoneNumber", mPhoneNumber);
                intent.putExtra("Code", mCode);
                startActivityForResult(intent, ConstantUtils.REQUEST_SETTING_BIND_PHONE_PASS);
                break;
            default:
                break;
        }
    }

    /**
     * Failures are not handled here; fields and buttons stay as they were.
     */
    @Override
    public void onFailed() {

    }
}
