package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * 获取指定月份战队列表   获取有战队的日期
 */
public class GetParticpantPartyTimeListInvokeItem extends HttpInvokeWrapper {

	/**
	 * 
	 * @param fromTime 起始时间
	 */
	public GetParticpantPartyTimeListInvokeItem(long fromTime) {
		super(GET, "Users/{0}/Month/ParticipatedParties?firstDayInMonth={1}&statusCombination=1",
				PreferencesUtils.getUserId(),DateTimeUtility.getDateTimeString(new Date(fromTime), "yyyy-MM-dd"));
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
