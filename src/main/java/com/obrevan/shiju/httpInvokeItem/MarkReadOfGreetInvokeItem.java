package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

/**
 * 已读打招呼
 */
public class MarkReadOfGreetInvokeItem extends HttpInvokeWrapper {
	public MarkReadOfGreetInvokeItem() {
		super(POST, "UserGreeting/User/{0}/MarkRead",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
