/*
 * Posts a request that clears the JPush push settings the server keeps for the signed-in user, and
 * returns only the server's result code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * @Summary 清除推送
 * @return 返回0代表成功;{@code Result.get("code")}
 */

public class ClearJpushInvokeItem extends HttpInvokeWrapper {

	public ClearJpushInvokeItem() {
		super("POST", "Notification/JPush/{0}/ClearParameters", PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		// A missing Code field reads as 0 through optInt.
		result.code = jsonObject.optInt("Code");

		return result;
	}

}
