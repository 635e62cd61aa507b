/*
 * Posts a request that removes the given friend from the signed-in user's friends, and returns
 * only the result code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class DeleteFriendInvokeItem extends HttpInvokeWrapper {

	public DeleteFriendInvokeItem(Guid friendUserId) {
		// The signed-in user's id goes into the path first and the friend's id second.
		super("POST", "User/{0}/Friend/{1}/Delete", PreferencesUtils.getUserId(), friendUserId);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");

		return result;
	}

}
