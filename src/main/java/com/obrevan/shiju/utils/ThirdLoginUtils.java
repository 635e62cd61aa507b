/*
 * Runs WeChat sign-in through ShareSDK and reports the fetched profile or the failure to a
 * LoginHttpControl. login stores the control in a static field and calls authorize, which drops
 * any existing authorization and asks the platform for user info. The SDK callbacks keep only
 * ACTION_USER_INFOR results and post them to handler, so the control is called on the thread whose
 * Looper built the singleton. Only one control is active at a time, since each login replaces it.
 */
package com.obrevan.shiju.utils;

import android.common.log.Logger;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.obrevan.shiju.R;
import com.obrevan.shiju.mode.login.LoginHttpControl;

import java.util.HashMap;

public class ThirdLoginUtils implements PlatformActionListener {
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_COMPLETE = 4;
    private static ThirdLoginUtils instance = null;
    /**
     * Static and replaced on each login, so every later result goes to the most recent caller.
     */
    private static LoginHttpControl mControl;

    private ThirdLoginUtils(Context context) {
        ShareSDK.initSDK(context);
    }

    /**
     * Double-checked lazy singleton; only the first Context passed initializes ShareSDK.
     */
    public static ThirdLoginUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ThirdLoginUtils.class) {
                if (instance == null) {
                    instance = new ThirdLoginUtils(context);
                }
            }
        }
        return instance;
    }

    public void stopThirdLogin(Context context) {}

    /**
     * 接受回应并回调到相应的Activity
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CANCEL:
                    // 取消
                    if (mControl != null) {
                        // A cancel reaches the control through onFailed with the same code as an
                        // error.
                        mControl.onFailed(MSG_AUTH_ERROR);
                    }
                    break;
                case MSG_AUTH_ERROR:
                    // 失败
                    if (mControl != null) {
                        mControl.onFailed(MSG_AUTH_ERROR);
                    }
                    Throwable t = (Throwable) msg.obj;
                    String exp = t.toString();
                    // The toast only appears when the throwable's text equals this class name
                    // exactly.
                    if ("cn.sharesdk.wechat.utils.WechatClientNotExistException".equals(exp)) {
                        ToastUtils.shortShow(R.string.wechat_client_inavailable);
                    }
                    break;
                case MSG_AUTH_COMPLETE:
                    // 成功
                    Object[] objs = (Object[]) msg.obj;
                    String platform = (String) objs[0];
                    HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
                    if (mControl != null) {
                        mControl.onSuccess(MSG_AUTH_ERROR, platform, res);
                    }
                    break;
            }
        }
    };

    public void login(LoginHttpControl control) {
        mControl = control;
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        authorize(wechat);
    }

    public void removeAuth() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // Only a platform that currently holds a valid authorization is logged out.
        if (wechat != null && wechat.isValid()) {
            wechat.removeAccount();
        }
        // 清除COOKIE
        ShareSDK.removeCookieOnAuthorize(true);
    }

    /**
     * 授权操作,有网络
     */
    private void authorize(Platform plat) {
        if (plat == null) {
            return;
        }
        // Clearing an existing authorization first makes each login request authorization anew
        // rather than reuse a stored one.
        if (plat.isValid()) {
            // 已存在授权时先清除
            removeAuth();
        }
        // Registered before showUser so that call's callbacks reach this object.
        plat.setPlatformActionListener(this);
        // 关闭SSO授权
        plat.SSOSetting(true);
        // 获取用户资料
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only user-info results are forwarded; other actions are ignored here.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[] {
                    platform.getName(), res
            };
            handler.sendMessage(msg);
            Logger.error("thirdLogin", res.toString());
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable t) {
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.obj = t;
            msg.what = MSG_AUTH_ERROR;
            handler.sendMessage(msg);
        }
        // Every error is logged, including those for actions that are not forwarded to the
        // control.
        t.printStackTrace();
        Logger.error("thirdLogin", t.toString());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }
}
