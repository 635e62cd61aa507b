package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 获取最新版本信息
 */
public class GetVersionsInvokeItem extends HttpInvokeWrapper {
	public GetVersionsInvokeItem() {
		super(GET, "Settings/Versions");
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code=json.optInt("Code");
		if(result.code==SUCCESS){
			PreferencesUtils.setVersion(json.optJSONObject("Versions").toString());
		}
		return result;
	}
}
