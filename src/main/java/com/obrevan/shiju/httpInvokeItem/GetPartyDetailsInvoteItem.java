package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 获取战队详情
 */
public class GetPartyDetailsInvoteItem extends HttpInvokeWrapper {
	/**
	 * 
	 * @param partyId 战队id
	 */
	public GetPartyDetailsInvoteItem(Guid partyId) {
		super(GET, "Parties/{0}?userId={1}",
				partyId,PreferencesUtils.getUserId());
	}


	@Override
	public com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code = json.optInt("Code");
		if (result.code == SUCCESS) {
			result.add("object", JSON.parseObject(json.optJSONObject("Party").toString(),Party.class));
		}
		return result;
	}
}
