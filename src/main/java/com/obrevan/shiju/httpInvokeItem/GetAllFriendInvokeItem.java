/*
 * Fetches the signed-in user's friend list with a GET, and on success returns it as a list of User
 * objects.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class GetAllFriendInvokeItem extends HttpInvokeWrapper {

	public GetAllFriendInvokeItem() {
		super("GET", "Users/{0}/Friends",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");
		if (result.code == SUCCESS) {
			// The FriendUsers array is turned back into text and parsed by fastjson into User
			// objects under object_list. Other codes leave only the code.
			result.add("object_list", JSON.parseArray(jsonObject.optJSONArray("FriendUsers").toString(), User.class));
		}

		return result;
	}
}
