package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class GetFriendRequestUnreadCountInvokeItem extends HttpInvokeWrapper {

    public int UnreadCount;

    public GetFriendRequestUnreadCountInvokeItem(){
        super(GET,"Users/{0}/FriendRequests/UnreadCount", PreferencesUtils.getUserId());
    }

    @Override
    public Result parseResponseBody(Result result, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        result.code=json.optInt("Code");
        UnreadCount = json.optInt("UnreadCount");
        return null;
    }
}
