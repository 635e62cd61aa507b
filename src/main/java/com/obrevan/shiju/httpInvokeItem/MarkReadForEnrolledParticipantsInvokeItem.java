package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

/**
 * 设置已读我邀约
 */
public class MarkReadForEnrolledParticipantsInvokeItem extends HttpInvokeWrapper {
	public MarkReadForEnrolledParticipantsInvokeItem() {
		super(POST, "Users/{0}/MarkReadForEnrolledParticipants",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
