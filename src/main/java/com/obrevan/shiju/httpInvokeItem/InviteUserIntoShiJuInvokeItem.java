package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

/**
 * 邀请朋友注册ShiJu
 */
public class InviteUserIntoShiJuInvokeItem extends HttpInvokeWrapper {
	public InviteUserIntoShiJuInvokeItem(String phoneNumber) {
		super(POST, "Users/{0}/{1}/Invite",PreferencesUtils.getUserId(),phoneNumber);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
