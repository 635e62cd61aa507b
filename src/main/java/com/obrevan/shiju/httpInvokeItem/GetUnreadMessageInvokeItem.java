package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.UnReadCountEntity;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 未读消息
 */
public class GetUnreadMessageInvokeItem extends HttpInvokeWrapper {
	public GetUnreadMessageInvokeItem() {
		super(GET, "Users/{0}/ParticipantUnreadCount",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code =  json.optInt("Code");
		if (result.code == SUCCESS) {
			result.add("object", JSON.parseObject(json.optJSONObject("ParticipantCount").toString(),UnReadCountEntity.class));
		}
		return result;
	}
}
