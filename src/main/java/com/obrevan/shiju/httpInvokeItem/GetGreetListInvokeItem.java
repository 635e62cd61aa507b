package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.UserGreeting;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 获取打招呼列表
 */
public class GetGreetListInvokeItem extends HttpInvokeWrapper {
	public GetGreetListInvokeItem() {
		super(GET, "UserGreeting/User/{0}/GreetingList",PreferencesUtils.getUserId());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code=json.optInt("Code");
		if (result.code == SUCCESS) {
			result.add("object_list", JSON.parseArray(json.optJSONArray("GreetingList").toString(), UserGreeting.class));
		}
		return result;
	}
}
