package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.obrevan.shiju.utils.PreferencesUtils;

/*
 * 更新jPush参数
 */
public class JPushInvoteItem extends HttpInvokeWrapper {

	/**
	 * 更新jPush参数
	 * @param registerId 注册ID
	 */
	public JPushInvoteItem(String registerId) {
		super(POST, "Notification/JPush/{0}/UpdateParameters",PreferencesUtils.getUserId());
		JsonWriter json=new JsonWriter();
		json.beginObject();
		json.name("NotificationParameters").value(registerId);
		json.endObject();
		setRequestBody(json.close());
	}

	@Override
	public com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result parseResponseBody(Result result, String responseBody) {
		result.code = JsonUtility.parseJsonObject(responseBody).optInt("Code");
		return result;
	}
}
