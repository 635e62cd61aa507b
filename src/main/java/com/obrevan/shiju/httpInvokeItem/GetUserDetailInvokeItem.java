package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class GetUserDetailInvokeItem extends HttpInvokeWrapper {
	public GetUserDetailInvokeItem() {
		super(GET, "Users/{0}",PreferencesUtils.getUserId());
	}
	public GetUserDetailInvokeItem(Guid friendUserId) {
		super(GET, "Users/{0}/Friendship/{1}",PreferencesUtils.getUserId(),friendUserId);
	}
	
	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code=json.optInt("Code");
		if(result.code==SUCCESS){
			result.add("object",JSON.parseObject(json.optJSONObject("User").toString(),User.class));
		}
		return result;
	}
}
