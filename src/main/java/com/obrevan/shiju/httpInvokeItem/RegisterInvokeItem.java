/*
 * Signs a user up with phone number, password and verification code. On SUCCESS parseResponseBody
 * saves the session to PreferencesUtils: the access token, the raw user JSON keyed by the user's
 * id, the phone-number login type, and the phone number and password captured by the constructor.
 * It then returns the parsed User under "object".
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.mode.login.LoginHttpRequestMode;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class RegisterInvokeItem extends HttpInvokeWrapper {
	/**
	 * Named values for wrapper.code; parseResponseBody itself only tests for SUCCESS.
	 */
	public static final int CODE_INVALID = -1;
	public static final int ACCOUNT_EXIT = -2;

	/**
	 * Credentials are kept so that they are written to preferences only after the server has
	 * accepted the sign-up.
	 */
	private String mPhoneNumber;
	private String mPass;
	public RegisterInvokeItem(String phoneNumber, String pass, String code) {
		super("POST", "Users/SignUpWithPhoneNumber");

		JsonWriter w = new JsonWriter();
		w.beginObject();
		w.name("PhoneNumber").value(phoneNumber);
		w.name("Password").value(pass);
		w.name("VerificationCode").value(code);
		w.endObject();

		setRequestBody(w.close());


		mPhoneNumber = phoneNumber;
		mPass = pass;
	}

	@Override
	public Result parseResponseBody(Result wrapper, String responseBody) {
		JSONObject json = JsonUtility.parseJsonObject(responseBody);

		wrapper.code = json.optInt("Code");
		if(wrapper.code == SUCCESS){
			JSONObject userJson = json.optJSONObject("User");
			String accessToken = json.optString("AccessToken");

			PreferencesUtils.setAccessToken(accessToken);

			User user = JSON.parseObject(userJson.toString(), User.class);
			// The same User JSON is both parsed into a User by fastjson and handed raw to setUser,
			// with the user's id string as the key argument.
			PreferencesUtils.setUser(userJson, user.getId().toString());
			// login type 0: phone number
			PreferencesUtils.setLoginType(LoginHttpRequestMode.PHONE_NUMBER_LOGIN);
			PreferencesUtils.setAccount(mPhoneNumber);
			PreferencesUtils.setPassword(mPass);
			wrapper.add("object", user);
		}

		return wrapper;
	}


}
