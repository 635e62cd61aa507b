package com.obrevan.shiju.activity;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrevan.shiju.R;
import com.obrevan.shiju.entity.UnReadCountEntity;
import com.obrevan.shiju.fragment.EventFragment;
import com.obrevan.shiju.fragment.JuFriendFragment;
import com.obrevan.shiju.fragment.TimeAxisFragment;
import com.obrevan.shiju.httpInvokeItem.GetUnreadMessageInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result;
import com.obrevan.shiju.httpInvokeItem.LoginInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateNotificationInvokeItem;
import com.obrevan.shiju.httpInvokeItem.WeChatLoginInvokeItem;
import com.obrevan.shiju.mode.login.LoginHttpControl;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.ToastUtils;
import com.obrevan.shiju.utils.UiHelper;

/**
 * 首页：时间轴、活动、聚友三个页面和"我"的设置，顶部进入消息中心；由启动页进入时用保存的账号重新登录
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, LoginHttpControl {
    /**
     * The first three tabs match mFragments by index. The last, "me", is a plain layout with no
     * fragment.
     */
    private static final int[] TAB_IDS = new int[] {
            R.id.tabTimeAxis, R.id.tabEvent, R.id.tabFriend, R.id.tabMe
    };
    /**
     * showTab adds each fragment the first time its tab opens; after that it is only hidden and
     * shown.
     */
    private Fragment[] mFragments = new Fragment[] {
            new TimeAxisFragment(), new EventFragment(), new JuFriendFragment()
    };
    private View mMeLayout;
    private TextView mMessageTv;
    private CheckBox mReceiveMessageCb;
    private UnReadCountEntity mUnReadCount;
    private boolean mSignedIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mMeLayout = findViewById(R.id.meLayout);
        mMessageTv = findViewByIds(R.id.tvMessageCenter);
        mMessageTv.setOnClickListener(this);
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        for (int id : new int[] { R.id.tvEditUser, R.id.tvAccountBind, R.id.tvModifyPass,
                R.id.tvFeedback, R.id.tvAbout }) {
            findViewById(id).setOnClickListener(this);
        }
        mReceiveMessageCb = findViewByIds(R.id.cbReceiveMessage);
        // The stored value is set before the listener is attached, so restoring it sends no
        // request.
        mReceiveMessageCb.setChecked(PreferencesUtils.getReceiveSystemMessage());
        mReceiveMessageCb.setOnCheckedChangeListener(mReceiveListener);
        // Started from the splash screen (no "auto_login"): sign in again with the stored account
        // before the pages ask the server with the token.
        if (getIntent().getBooleanExtra(ConstantUtils.AUTO_LOGIN, true)) {
            autoLogin();
        } else {
            onSignedIn();
        }
    }

    @Override
    protected boolean setActionBarVisibility() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is skipped until sign-in has finished, because onResume also runs right after
        // onCreate while the login request is still pending.
        if (mSignedIn) {
            requestUnreadMessage();
        }
    }

    private void autoLogin() {
        LoginHttpRequestMode loginMode = new LoginHttpRequestMode(this, this);
        // Any stored login type other than phone number is treated as WeChat login.
        if (PreferencesUtils.getLoginType() == LoginHttpRequestMode.PHONE_NUMBER_LOGIN) {
            loginMode.requestLogin(LoginHttpRequestMode.PHONE_NUMBER_LOGIN, ShiJuApplicaton.getGlobalEngine(),
                    new LoginInvokeItem(PreferencesUtils.getAccount(), PreferencesUtils.getPassword()));
        } else {
            loginMode.requestLogin(LoginHttpRequestMode.WE_CHAT_LOGIN, ShiJuApplicaton.getGlobalEngine(),
                    new WeChatLoginInvokeItem(PreferencesUtils.getWeChatOpenId()));
        }
    }

    @Override
    public void onSuccess(int requestMode, Object... obj) {
        onSignedIn();
        requestUnreadMessage();
    }

    /**
     * The login mode has already told the user why; the pages show what they have, and a token the
     * server refuses leads to the login screen.
     */
    @Override
    public void onFailed(int requestMode, Object... obj) {
        onSignedIn();
        requestUnreadMessage();
    }

    private void onSignedIn() {
        mSignedIn = true;
        showTab(0);
    }

    private void showTab(int index) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every other added fragment is hidden. The chosen one is added on first use and shown
        // after that.
        for (int i = 0; i < mFragments.length; i++) {
            if (i != index) {
                if (mFragments[i].isAdded()) {
                    ft.hide(mFragments[i]);
                }
            } else if (mFragments[i].isAdded()) {
                ft.show(mFragments[i]);
            } else {
                ft.add(R.id.frameLayout, mFragments[i]);
            }
        }
        // commit() is applied later, while the view changes below take effect at once.
        ft.commit();
        // For the "me" tab, all three fragments are hidden and the settings layout shows instead.
        mMeLayout.setVisibility(index == TAB_IDS.length - 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < TAB_IDS.length; i++) {
            TextView tab = findViewByIds(TAB_IDS[i]);
            tab.setTextColor(getResources().getColor(i == index ? R.color.color_1 : R.color.color_15));
        }
    }

    @Override
    public void onClick(View v) {
        // Tab clicks are matched first and return before the other ids are checked.
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                showTab(i);
                return;
            }
        }
        switch (v.getId()) {
        case R.id.tvMessageCenter:
            // mUnReadCount stays null until the first successful unread request.
            UiHelper.showMessageCenter(this, mUnReadCount);
            break;
        case R.id.tvEditUser:
            startActivity(new Intent(this, UserEditActivity.class));
            break;
        case R.id.tvAccountBind:
            startActivity(new Intent(this, AccountBindActivity.class));
            break;
        case R.id.tvModifyPass:
            startActivity(new Intent(this, ModifyPassActivity.class));
            break;
        case R.id.tvFeedback:
            startActivity(new Intent(this, FeedbackActivity.class));
            break;
        case R.id.tvAbout:
            startActivity(new Intent(this, AboutActivity.class));
            break;
        }
    }

    /**
     * 获取未读消息数
     */
    private void requestUnreadMessage() {
        getAccessTokenEngine().invokeAsync(new GetUnreadMessageInvokeItem(), HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Result result = ((GetUnreadMessageInvokeItem) item).getOutput();
                // Only code 0 updates the label; other codes and failures leave the previous count
                // showing.
                if (result.code == 0) {
                    mUnReadCount = (UnReadCountEntity) result.get("object");
                    // This is the sum of all three kinds; for example, 2 created + 1 enrolled + 3
                    // greetings shows 6.
                    int count = mUnReadCount.getCreatedCount() + mUnReadCount.getEnrolledCount()
                            + mUnReadCount.getGreetingCount();
                    mMessageTv.setText(getString(R.string.message_center_count, count));
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener mReceiveListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            requestUpdateNotification(isChecked);
        }
    };

    /**
     * 设置是否接收系统消息，服务器保存成功后才记下，失败则恢复开关
     */
    private void requestUpdateNotification(final boolean receive) {
        getAccessTokenEngine().invokeAsync(new UpdateNotificationInvokeItem(receive), HttpInvokeType.SERVER_ONLY, true, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                if (((UpdateNotificationInvokeItem) item).getOutput().code == 0) {
                    // The value is stored only after the server accepts it, so the preference
                    // follows the server.
                    PreferencesUtils.setReceiveSystemMessage(receive);
                } else {
                    // A non-zero code is handled the same way as a network failure.
                    handleFailure(item, isCache);
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                ToastUtils.showHttpError();
                // The listener is detached while the box is reset. Otherwise the reset would send
                // another request, and repeated failures would keep flipping the box.
                mReceiveMessageCb.setOnCheckedChangeListener(null);
                mReceiveMessageCb.setChecked(!receive);
                mReceiveMessageCb.setOnCheckedChangeListener(mReceiveListener);
            }
        });
    }
}
