/*
 * Pages through the parties of the signed-in user's friends, starting from today's date, and
 * returns them as Party objects on success.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.Date;

import org.json.JSONObject;

public class GetFriendPartyListInvokeItem extends HttpInvokeWrapper {
	public GetFriendPartyListInvokeItem(int start) {
		// fromTime is the current date formatted as yyyy-MM-dd, with no time of day and no UTC
		// conversion, unlike the all-friends party list. start is the offset and PAGER_NUMBER is
		// the page size.
		super("GET", "Users/{0}/Friends/Parties?fromTime={1}&start={2}&count={3}", PreferencesUtils.getUserId(),
				DateTimeUtility.getDateTimeString(new Date(System.currentTimeMillis()), "yyyy-MM-dd"), start, ConstantUtils.PAGER_NUMBER);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");

		if (result.code == SUCCESS) {
			// object_list is set only on success; other codes leave just the code.
			result.add("object_list", JSON.parseArray(jsonObject.optJSONArray("Parties").toString(), Party.class));
		}

		return result;
	}
}
