package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Participant;

import org.json.JSONObject;

public class GetPartyParticipantListInvokeItem extends HttpInvokeWrapper {
	public GetPartyParticipantListInvokeItem(Guid partyId) {
		super(GET, "Parties/{0}/Participants",partyId);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);
		result.code=json.optInt("Code");
		if(result.code==SUCCESS){
			result.add("object_list",JSON.parseArray(json.optJSONArray("Participants").toString(), Participant.class));
		}
		return result;
	}
}
