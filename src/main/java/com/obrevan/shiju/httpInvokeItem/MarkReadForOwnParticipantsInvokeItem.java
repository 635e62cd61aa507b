package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

/**
 * 设置已读邀约他人
 */
public class MarkReadForOwnParticipantsInvokeItem extends HttpInvokeWrapper {
	public MarkReadForOwnParticipantsInvokeItem() {
		super(POST, "Users/{0}/MarkReadForOwnParticipants",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
