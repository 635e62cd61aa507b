package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.utils.ConstantUtils;

import org.json.JSONObject;

/**
 * 加载此战队评论
 */
public class GetPartyCommentListInvokeItem extends HttpInvokeWrapper {
	/**
	 * 加载此战队评论
	 * @param partyId 战队id
	 * @param start 起始条数
	 */
	public GetPartyCommentListInvokeItem(Guid partyId,int start) {
		super(GET, "Parties/{0}/Comments?start={1}&count={2}",partyId,start,ConstantUtils.PAGER_NUMBER);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code = json.optInt("Code");
		if (result.code == SUCCESS) {
			result.add("object_list", JSON.parseArray(json.optJSONArray("PartyComments").toString(),PartyComment.class));
		}
		return result;
	}
}
