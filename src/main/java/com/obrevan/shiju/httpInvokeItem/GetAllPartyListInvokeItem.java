/*
 * Pages through parties from all of the signed-in user's friends, starting at a given time, and
 * returns them as Party objects on success. start gives the offset, and ConstantUtils.PAGER_NUMBER
 * gives the page size.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.json.JsonUtility;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.Calendar;

import org.json.JSONObject;

/**
 * 获取所有人的活动信息
 * @param fromTime 从多久之开始显示活动
 * @param isPullDown 是否下拉刷新
 * @param start 显示从第几条开始
 */
public class GetAllPartyListInvokeItem extends HttpInvokeWrapper {
	public GetAllPartyListInvokeItem(long fromTime, boolean isPullDown, int start) {
		// fromTime is a local epoch time in milliseconds, converted to a UTC string before it goes
		// into the query. isPullDown and start pass through as given.
		super("GET", "Users/{0}/AllFriends/Parties?fromTime={1}&isPullDown={2}&start={3}&count={4}", PreferencesUtils.getUserId(),
				DateTimeUtility.convertLocalToUtc2(fromTime), isPullDown, start, ConstantUtils.PAGER_NUMBER);
		// The calendar is built only to log the local date and time next to its UTC form; it plays
		// no part in the request.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(fromTime);
		Log.i("GetAllPartyList", CalendarUtils.getYMD(calendar) + " " + CalendarUtils.getHM(calendar));
		Log.i("GetAllPartyList_UTC", DateTimeUtility.convertLocalToUtc2(fromTime));
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");

		if (result.code == SUCCESS) {
			// Parties are stored under object_list only on success; other codes leave just the
			// code.
			result.add("object_list", JSON.parseArray(jsonObject.optJSONArray("Parties").toString(), Party.class));
		}

		return result;
	}

}
