package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 获取战队未读数量
 */
public class GetParticipantUnreadCountInvokeItem extends HttpInvokeWrapper {
	public GetParticipantUnreadCountInvokeItem() {
		super(GET,"Users/{0}/ParticipantUnreadCount",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code=json.optInt("Code");
		if (result.code == SUCCESS) {
			JSONObject participantCount = json.optJSONObject("ParticipantCount");
			long createdCount = participantCount.optInt("CreatedCount");
			long enrolledCount = participantCount.optInt("EnrolledCount");
			long greetingCount = participantCount.optInt("GreetingCount");
			result.add("CreatedCount",createdCount);
			result.add("EnrolledCount",enrolledCount);
			result.add("GreetingCount",greetingCount);
			
		}
		return result;
	}
}
