/*
 * Sends a friend request, with a message, from the signed-in user to a target user by posting it
 * as JSON, and returns the created FriendRequest on success.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class GetAllFriendRequestInvokeItem extends HttpInvokeWrapper {

	public GetAllFriendRequestInvokeItem(Guid targetUserId, String friendRequestText) {
		// This is a POST to the create endpoint. The signed-in user's id is read from preferences
		// for both the path and the SourceUserId field.
		super("POST", "Users/{0}/FriendRequests/Create",PreferencesUtils.getUserId());

		JsonWriter jsonWriter = new JsonWriter();

		jsonWriter.beginObject();
		// The three fields sit inside a FriendRequest wrapper object, which is itself nested in
		// the outer body object.
		jsonWriter.name("FriendRequest").beginObject();
		jsonWriter.name("SourceUserId").value(PreferencesUtils.getUserId());
		jsonWriter.name("TargetUserId").value(targetUserId);
		jsonWriter.name("Text").value(friendRequestText);
		jsonWriter.endObject();
		jsonWriter.endObject();

		setRequestBody(jsonWriter.close());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");

		if (result.code == SUCCESS) {
			// The stored FriendRequest is placed under object only when the code is success;
			// otherwise the result holds only the code.
			result.add("object", JSON.parseObject(jsonObject.optJSONObject("FriendRequest").toString(), FriendRequest.class));
		}

		return result;
	}
}
