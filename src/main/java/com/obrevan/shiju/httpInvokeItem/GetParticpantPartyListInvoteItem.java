package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 获取指定日期的战队列表
 */
public class GetParticpantPartyListInvoteItem extends HttpInvokeWrapper {
	/**
	 * 
	 * @param fromTime 起始时间
	 * @param isPullDown 下拉标示
	 * @param start 获取战队，从此条开始
	 */
	public GetParticpantPartyListInvoteItem(long fromTime,boolean isPullDown,int start) {
		super(GET, "Users/{0}/ParticipatedParties?fromTime={1}&statusCombination=1&isPullDown={2}&isOneday=false&start={3}&count={4}",
				PreferencesUtils.getUserId(),
				DateTimeUtility.getDateTimeString(new Date(fromTime),"yyyy-MM-dd"),
				isPullDown,
				start,
				ConstantUtils.PAGER_NUMBER);
	}
	
	/**
	 * 
	 * @param fromTime 起始时间
	 */
	public GetParticpantPartyListInvoteItem(long fromTime) {
		super(GET, "Users/{0}/ParticipatedParties?fromTime={1}&statusCombination=1&isPullDown=false&isOneday=true&start=0&count=100",
				PreferencesUtils.getUserId(),
				DateTimeUtility.getDateTimeString(new Date(fromTime),"yyyy-MM-dd"));
	}


	@Override
	public com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code = json.optInt("Code");
		if (result.code == SUCCESS) {
			result.add("object_list", JSON.parseArray(json.optJSONArray("Parties").toString(),Party.class));
		}
		return result;
	}
}
