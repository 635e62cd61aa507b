/*
 * Signs a user in with a phone number and password or through WeChat, then opens MainActivity.
 * Both paths go through LoginHttpRequestMode, which reports back by type through onSuccess and
 * onFailed. WeChat takes two steps: authorization yields a unionid, avatar and nickname, which
 * feed a second login request. A first-time WeChat user is sent to UserEditActivity before the
 * main screen. Register and forgot-password open RegisterOrForgetPasswordActivity for a result,
 * and onActivityResult routes each outcome.
 */
package com.obrevan.shiju.activity;

import android.common.http.HttpEngine;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.obrevan.shiju.R;
import com.obrevan.shiju.httpInvokeItem.LoginInvokeItem;
import com.obrevan.shiju.httpInvokeItem.WeChatLoginInvokeItem;
import com.obrevan.shiju.mode.login.LoginHttpControl;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.InputMethodUtils;
import com.obrevan.shiju.utils.MyTextWatcher;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ThirdLoginUtils;
import com.obrevan.shiju.widget.LoadView;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener, LoginHttpControl {
    private Button mLoginBtn;
    private EditText mPhoneNumberEt;
    private EditText mPassEt;
    /**
     * Trimmed field values, refreshed by the text watchers on every edit and read by
     * phoneNumberLogin.
     */
    private String mPhoneNumber;
    private String mPass;
    private LoginHttpRequestMode mLoginHttpMode;
    private String mWechatUnionId;
    /**
     * Set when the WeChat flow starts and cleared when authorization succeeds or fails; if it is
     * still true when the activity returns, no answer came.
     */
    private boolean mCancelWeChatLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Waits one second and checks the flag again before dismissing, so an authorization
        // callback arriving just after the return can clear the flag first and keep the dialog up
        // for the login request.
        if (mCancelWeChatLogin) {
            new Handler().postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    if (mCancelWeChatLogin) {
                        mCancelWeChatLogin = false;
                        LoadView.dismiss();
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected boolean setActionBarVisibility() {
        return false;
    }

    private void initView() {
        mPhoneNumberEt = findViewByIds(R.id.etPhoneNumber);
        mPassEt = findViewByIds(R.id.etPassWord);
        mLoginBtn = findViewByIds(R.id.btnCommit);
        // The saved account is set before setListener adds the watchers, so this prefill does not
        // run them; mPhoneNumber stays null until the user edits a field.
        mPhoneNumberEt.setText(PreferencesUtils.getAccount());
        setListener();
        mLoginHttpMode = new LoginHttpRequestMode(this, this);
    }

    private void setListener() {
        mLoginBtn.setOnClickListener(this);
        findViewById(R.id.tvForgetPass).setOnClickListener(this);
        findViewById(R.id.tvRegister).setOnClickListener(this);
        findViewById(R.id.tvWeChatLogin).setOnClickListener(this);
        findViewById(R.id.root).setOnClickListener(this);
        addTextChangedListener(mPassEt);
        addTextChangedListener(mPhoneNumberEt);
    }
    
    /**
     * Each field's watcher reads both fields, so editing either one re-evaluates the button, which
     * is enabled only when both trimmed values are non-empty.
     */
    private void addTextChangedListener(final EditText et) {
        et.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mPass = mPassEt.getText().toString().trim();
                mPhoneNumber = mPhoneNumberEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPass) || TextUtils.isEmpty(mPhoneNumber)) {
                    mLoginBtn.setEnabled(false);
                    mLoginBtn.setBackgroundResource(R.drawable.bg_btn_commit_enable);
                } else {
                    mLoginBtn.setEnabled(true);
                    mLoginBtn.setBackgroundResource(R.drawable.bg_btn_commit);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnCommit:
            phoneNumberLogin();
            break;
        case R.id.root:
            InputMethodUtils.hideSoftInputMode(mContext, v);
            break;
        case R.id.tvWeChatLogin:
            weChatLogin();
            break;
        case R.id.tvRegister:
            // The request code matches the "type" extra, so onActivityResult can tell which flow
            // returned.
            Intent intent = new Intent(this, RegisterOrForgetPasswordActivity.class);
            intent.putExtra("type", ConstantUtils.LOGIN_TO_REGISTER);
            startActivityForResult(intent, ConstantUtils.LOGIN_TO_REGISTER);
            break;
        case R.id.tvForgetPass:
            intent = new Intent(this, RegisterOrForgetPasswordActivity.class);
            intent.putExtra("type", ConstantUtils.LOGIN_TO_FORGET_PASS);
            startActivityForResult(intent, ConstantUtils.LOGIN_TO_FORGET_PASS);
            break;
        default:
            break;
        }
    }

    private void phoneNumberLogin() {
        // Sends the values the watchers last stored; the button only allows this once both are
        // non-empty.
        LoadView.show(this, R.string.logining);
        HttpEngine engine = ShiJuApplicaton.getGlobalEngine();
        LoginInvokeItem item = new LoginInvokeItem(mPhoneNumber, mPass);
        mLoginHttpMode.requestLogin(LoginHttpRequestMode.PHONE_NUMBER_LOGIN, engine, item);
    }
    
    public void weChatLogin() {
        ThirdLoginUtils.getInstance(this).login(this);
        // The flag and the dialog are set right after the third-party login starts; onRestart
        // relies on the flag to drop the dialog if no answer comes.
        mCancelWeChatLogin = true;
        LoadView.show(this, R.string.logining);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. A registration marks the first-register flag and goes to the
        // main screen. A password change refills the saved account and clears the password. A
        // finished first-login profile goes straight to the main screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == ConstantUtils.LOGIN_TO_REGISTER) {// 注册成功
                PreferencesUtils.setFirstRegister(); // 设置首次注册标志
                showMain();
            } else if (requestCode == ConstantUtils.LOGIN_TO_FORGET_PASS) {// 修改密码成功
                mPhoneNumberEt.setText(PreferencesUtils.getAccount());
                mPassEt.setText("");
            } else if (requestCode == ConstantUtils.REQUEST_WECHAT_FIRST_LOGIN) {
                showMain();
            }
        }
    }
    
    /**
     * Marks the user as logged in, passes auto_login as false, and finishes this activity so Back
     * does not return to the login screen.
     */
    private void showMain() {
        LoadView.dismiss();
        PreferencesUtils.setLogin(true);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("auto_login", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onSuccess(int type, Object... objects) {
        switch (type) {
        case LoginHttpRequestMode.PHONE_NUMBER_LOGIN: // 手机号登录
        case LoginHttpRequestMode.WE_CHAT_LOGIN: // 微信登录
            showMain();
            break;
        case LoginHttpRequestMode.WE_CHAT_FIRST_LOGIN: // 首次登录，完善资料
            Intent intent = new Intent(this, UserEditActivity.class);
            intent.putExtra("isFrist", true);
            startActivityForResult(intent, ConstantUtils.REQUEST_WECHAT_FIRST_LOGIN);
            break;
        case LoginHttpRequestMode.WE_CHAT_AUTHORIZATION: // 微信授权返回
            // Clearing the flag first keeps onRestart from closing the dialog that now covers the
            // WeChat login request. objects[1] is read as a map holding unionid, headimgurl and
            // nickname, and the avatar and nickname ride along as extra request arguments.
            mCancelWeChatLogin = false;
            HashMap<String, Object> res = (HashMap<String, Object>) objects[1];
            mWechatUnionId = (String) res.get("unionid");
            String weChatAvatarUrl = (String) res.get("headimgurl");
            String weChatNickName = (String) res.get("nickname");
            HttpEngine engine = ShiJuApplicaton.getGlobalEngine();
            WeChatLoginInvokeItem item = new WeChatLoginInvokeItem(mWechatUnionId);
            mLoginHttpMode.requestLogin(LoginHttpRequestMode.WE_CHAT_LOGIN, engine, item, weChatAvatarUrl,
                    weChatNickName);
            break;
        default:
            break;
        }
    }

    @Override
    public void onFailed(int type, Object... objects) {
        switch (type) {
        // Only an authorization failure is handled here, by clearing the flag and closing the
        // dialog; this class leaves other failure types alone.
        case LoginHttpRequestMode.WE_CHAT_AUTHORIZATION:
            mCancelWeChatLogin = false;
            LoadView.dismiss();
            break;
        default:
            break;
        }
    }
}
