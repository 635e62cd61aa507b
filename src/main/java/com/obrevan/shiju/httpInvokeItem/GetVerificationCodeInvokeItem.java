package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import org.json.JSONObject;

/*
 * 获取验证码
 */
public class GetVerificationCodeInvokeItem extends HttpInvokeWrapper {
	public GetVerificationCodeInvokeItem(String phoneNum,int type) {
		super(POST, "Security/{0}/GenerateVerificationCode?type={1}",phoneNum,type);
	}
	
	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject json=JsonUtility.parseJsonObject(responseBody);
		result.code=json.optLong("Code");
		result.description=json.optString("Description");
		return result;
	}
}
