/*
 * Signs in with a WeChat id sent as WechatUnionId. When the reply's Code is SUCCESS or
 * FIRST_LOGIN, it saves the access token, the user JSON, the WeChat login type and the id, and
 * returns the parsed User under "object". Description is copied in every case.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class WeChatLoginInvokeItem extends HttpInvokeWrapper {
    /**
     * FIRST_LOGIN counts as a successful sign-in below; the negative codes do not.
     */
    public static final int FIRST_LOGIN = 1;
    public static final int OPEN_ID_IS_EMPTY = -1;
    public static final int USER_DISABLED = -2;

    /**
     * The constructor's wechatOpenId is kept here and later saved through setWeChatOpenId after a
     * successful sign-in.
     */
    private String mWechatUnionId;

    public WeChatLoginInvokeItem(String wechatOpenId) {
        super("POST", "User/SignInWithWechat");
        mWechatUnionId = wechatOpenId;

        JsonWriter w = new JsonWriter();
        w.beginObject();
        w.name("WechatUnionId").value(wechatOpenId);
        w.endObject();

        setRequestBody(w.close());
    }

    @Override
    public Result parseResponseBody(Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optLong("Code");
        wrapper.description = json.optString("Description");
        // Both SUCCESS and FIRST_LOGIN store the session and the user; any other code leaves
        // preferences untouched.
        if(wrapper.code == SUCCESS || wrapper.code == FIRST_LOGIN){
            JSONObject userJson = json.optJSONObject("User");
            String accessToken = json.optString("AccessToken");

            PreferencesUtils.setAccessToken(accessToken);

            User user = JSON.parseObject(userJson.toString(), User.class);
            PreferencesUtils.setUser(userJson, user.getId().toString());
            // login type 1: WeChat
            PreferencesUtils.setLoginType(LoginHttpRequestMode.WE_CHAT_LOGIN);
            PreferencesUtils.setWeChatOpenId(mWechatUnionId);
            wrapper.add("object", user);
        }

        return wrapper;
    }
}
