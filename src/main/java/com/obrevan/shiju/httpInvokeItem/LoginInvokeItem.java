package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class LoginInvokeItem extends HttpInvokeWrapper {
	public static final int ACCOUT_PASS_NOT_MATCH = -1;
	public static final int USER_DISANLED = -2;
	public static final int ACCOUNT_NOT_EXIT = -3;
	private String mPhoneNumber,mPassword;
	
	public LoginInvokeItem(String phoneNum,String password) {
		super(POST, "User/SignInWithPhoneNumber");
		mPhoneNumber = phoneNum;
		mPassword =password;
		JsonWriter json=new JsonWriter();
		json.beginObject();
		json.name("PhoneNumber").value(phoneNum);
		json.name("Password").value(password);
		json.endObject();
		setRequestBody(json.close());
	}

	@Override
	public com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper.Result parseResponseBody(Result result, String responseBody) {
		JSONObject json=JsonUtility.parseJsonObject(responseBody);
		result.code=json.optLong("Code");
		result.description=json.optString("Description");
		if(result.code==SUCCESS){
			JSONObject user=json.optJSONObject("User");
			PreferencesUtils.setAccessToken(json.optString("AccessToken"));
			User u=JSON.parseObject(user.toString(), User.class);
			PreferencesUtils.setUser(user, u.getId().toString()); 
			PreferencesUtils.setLoginType(LoginHttpRequestMode.PHONE_NUMBER_LOGIN);
			PreferencesUtils.setAccount(mPhoneNumber);
			PreferencesUtils.setPassword(mPassword);
			result.add("object",u);
		}
		return result;
	}
}
