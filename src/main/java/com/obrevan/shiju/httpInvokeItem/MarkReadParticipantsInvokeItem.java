package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

public class MarkReadParticipantsInvokeItem extends HttpInvokeWrapper {
	public MarkReadParticipantsInvokeItem() {
		super(POST, "Users/{0}/MarkReadForParticipants",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
