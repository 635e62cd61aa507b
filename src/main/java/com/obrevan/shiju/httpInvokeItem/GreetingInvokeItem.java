package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

/**
 * 打招呼
 */
public class GreetingInvokeItem extends HttpInvokeWrapper {
	public GreetingInvokeItem(Guid targetUserId) {
		super(POST, "UserGreeting/User/{0}/Greet?targetUserId={1}",PreferencesUtils.getUserId(),targetUserId);
	}
	public GreetingInvokeItem(String phoneNumber) {
		super(POST, "UserGreeting/User/{0}/Greet?targetPhoneNumber={1}",PreferencesUtils.getUserId(),phoneNumber);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
