package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 * 获取加入、创建的战队列表
 */
public class GetMessageCenterInvokeItem extends HttpInvokeWrapper {

	/**
	 * 
	 * @param statue 战队信息 
	 * @param isApplaction 是否目前申请中
	 * @param start  起始数量
	 */
	public GetMessageCenterInvokeItem(int statue, boolean isApplaction,int start) {
		super(GET, "Users/{0}/Participants?participantStatus={1}&IsApplaction={2}&start={3}&count={4}",
				PreferencesUtils.getUserId(), statue,isApplaction,start,ConstantUtils.PAGER_NUMBER);
	}

	@Override
	public com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code = json.optInt("Code");
		if (result.code == SUCCESS) {
			result.add("object_list", JSON.parseArray(json.optJSONArray("Participants").toString(),Participant.class));
		}
		return result;
	}
}
