/*
 * Sends a POST that accepts a greeting sent by another user to the signed-in user, and reports
 * only the server's result code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * @Summary 同意招呼
 * @Param sourceUser 发招呼人的相关信息,Guid type userId
 * @return 返回0代表成功;{@code Result.get("code")}
 */

public class AcceptGreetInvokeItem extends HttpInvokeWrapper {

	public AcceptGreetInvokeItem(User sourceUser) {
		// The sender's id fills {0} and the signed-in user's id, read from preferences, fills {1},
		// so the current user is the target of the greeting.
		super("POST", "UserGreeting/SourceUser/{0}/TargetUser/{1}/AcceptGreeting", sourceUser.getId(), PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		// optInt yields 0 when Code is absent or is not a number, and no other response field is
		// read.
		result.code = jsonObject.optInt("Code");

		return result;
	}
}
