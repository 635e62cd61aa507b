/*
 * Turns the current user's notification setting on or off through the URL. On SUCCESS it parses
 * the returned User, saves its JSON in preferences and places the User in the result under
 * "object".
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class UpdateNotificationInvokeItem extends HttpInvokeWrapper {

    public UpdateNotificationInvokeItem(boolean needNotification) {
        super("POST", "Users/{0}/NeedNotification?needNotification={1}",
                PreferencesUtils.getUserId(), needNotification);
    }

    @Override
    public Result parseResponseBody(Result result, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        // Code is read with optLong here, and Description is copied whatever the outcome, so the
        // server's message reaches the caller even on failure.
        result.code = json.optLong("Code");
        result.description = json.optString("Description");

        if (result.code == SUCCESS) {
            JSONObject userJson = json.optJSONObject("User");
            User user = JSON.parseObject(userJson.toString(), User.class);
            PreferencesUtils.setUser(userJson, user.getId().toString());
            result.add("object", user);
        }

        return result;
    }

}
