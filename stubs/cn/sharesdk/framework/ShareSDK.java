/*
 * Stand-in for ShareSDK (cn.sharesdk.framework), a sign-in and share service that is not served. Only
 * WeChat chat and Moments exist here; see Platform for how the WeChat account is set.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {
    private static final HashMap<String, Platform> sPlatforms = new HashMap<String, Platform>();

    /** Nothing to load: the account comes from system properties (Platform). */
    public static void initSDK(Context context) {
    }

    /** One platform object per name, so a sign-in stays on it; null for a name that is not here. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = sPlatforms.get(name);
        if (platform == null) {
            if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else if (WechatMoments.NAME.equals(name)) {
                platform = new WechatMoments();
            } else {
                return null;
            }
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    /** No sign-in web page is shown here, so there are no cookies to keep or clear. */
    public static void removeCookieOnAuthorize(boolean remove) {
    }
}
