/*
 * Stand-in for ShareSDK's Platform (cn.sharesdk.framework), which is not served. WeChat counts as installed
 * and signed in only when the system property shiju.wechat.unionid names an account (with
 * shiju.wechat.nickname and shiju.wechat.headimgurl for its profile). Then showUser hands that account's
 * info to the listener and a share completes, handing back what was shared; otherwise both report a WechatClientNotExistException.
 * Results reach the listener at once, on the calling thread.
 */
package cn.sharesdk.framework;

import android.text.TextUtils;

import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import java.util.HashMap;

public abstract class Platform {
    public static final int SHARE_TEXT = 1;
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    private static final int ACTION_SHARE = 9;
    private static final String PROPERTY = "shiju.wechat.";

    private final String mName;
    private PlatformActionListener mListener;
    /**
     * This is kept only in this object. ShareSDK stores the sign-in, so it outlasts a new Platform
     * object there.
     */
    private boolean mValid;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** Signed in through showUser and not removed since. */
    public boolean isValid() {
        return mValid;
    }

    public void removeAccount() {
        mValid = false;
    }

    /** Sign-in goes through the account settings whether SSO is on or off. */
    public void SSOSetting(boolean disable) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** Signs in and reports the account's unionid, nickname and headimgurl. */
    public void showUser(String account) {
        String unionId = System.getProperty(PROPERTY + "unionid");
        if (TextUtils.isEmpty(unionId)) {
            fail(ACTION_USER_INFOR);
            return;
        }
        mValid = true;
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("unionid", unionId);
        res.put("nickname", System.getProperty(PROPERTY + "nickname", ""));
        res.put("headimgurl", System.getProperty(PROPERTY + "headimgurl", ""));
        if (mListener != null) {
            mListener.onComplete(this, ACTION_USER_INFOR, res);
        }
    }

    public void share(ShareParams params) {
        if (TextUtils.isEmpty(System.getProperty(PROPERTY + "unionid"))) {
            fail(ACTION_SHARE);
        } else if (mListener != null) {
            mListener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>(params.mValues));
        }
    }

    private void fail(int action) {
        mValid = false;
        if (mListener != null) {
            mListener.onError(this, action, new WechatClientNotExistException());
        }
    }

    /** What is shared; a completed share hands these values back to the listener. */
    public static class ShareParams {
        private final HashMap<String, Object> mValues = new HashMap<String, Object>();

        public void setShareType(int shareType) {
            mValues.put("shareType", shareType);
        }

        public void setTitle(String title) {
            mValues.put("title", title);
        }

        public void setText(String text) {
            mValues.put("text", text);
        }

        public void setUrl(String url) {
            mValues.put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            mValues.put("imageUrl", imageUrl);
        }

        public void setImagePath(String imagePath) {
            mValues.put("imagePath", imagePath);
        }
    }
}
