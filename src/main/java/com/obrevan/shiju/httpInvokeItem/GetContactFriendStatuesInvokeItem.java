/*
 * Posts a list of contacts' phone numbers and nicknames to learn their status with respect to the
 * signed-in user, and returns the server's list of User objects on success.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 验证联系人中是否有好友
 */
public class GetContactFriendStatuesInvokeItem extends HttpInvokeWrapper {

	public GetContactFriendStatuesInvokeItem(List<User> list) {
		super("POST", "Users/{0}/PhoneNumberList/Status", PreferencesUtils.getUserId());

		JsonWriter jsonWriter = new JsonWriter();

		// The body is a bare JSON array, not an object. Because the array is opened and closed
		// regardless, a null or empty list sends [].
		jsonWriter.beginArray();
		if (!ListUtils.isEmpty(list)) {
			for (User u : list) {
				jsonWriter.beginObject();
				// Only each contact's phone number and nickname are sent.
				jsonWriter.name("PhoneNumber").value(u.getPhoneNumber());
				jsonWriter.name("NickName").value(u.getNickName());
				jsonWriter.endObject();
			}
		}

		jsonWriter.endArray();

		setRequestBody(jsonWriter.close());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");

		if (result.code == SUCCESS) {

			// The Users array from the response is parsed into User objects under object_list.
			result.add("object_list", JSON.parseArray(jsonObject.optJSONArray("Users").toString(), User.class));
		}

		return result;
	}

}
