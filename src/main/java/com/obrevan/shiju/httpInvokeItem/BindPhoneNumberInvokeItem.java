/*
 * Binds a phone number, with its password and verification code, to the signed-in user by posting
 * them as one JSON object. When the server reports success, it returns the created Account under
 * the key object.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

/**
 *    @Summary 绑定手机号码
 *    @Param 手机号码，密码，验证码
 *    @return 帐号对象;Result.get("code") 返回-2代表帐号已存在;Result.get("code")=== -1 代表验证码错误;
 */
public class BindPhoneNumberInvokeItem extends HttpInvokeWrapper {
	/**
	 * These are named result codes that callers compare against result.code after the call.
	 */
	public static final int CODE_INVALID = -1;
	public static final int ACCOUNT_EXIT = -2;

	public BindPhoneNumberInvokeItem(String phoneNumber, String passWord, String code) {
		super("POST", "Users/{0}/Accounts/CreateWithPhoneNumber", PreferencesUtils.getUserId());
		// Field names in the body must match the server's keys exactly. The writer's close()
		// returns the finished JSON text, and that text becomes the request body.
		JsonWriter json = new JsonWriter();
        json.beginObject();

        json.name("PhoneNumber").value(phoneNumber);
        json.name("Password").value(passWord);
        json.name("VerificationCode").value(code);

        json.endObject();
        setRequestBody(json.close());
	}

    @Override
    public Result parseResponseBody(Result result, String responseBody) {
        JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);

        result.code = jsonObject.optInt("Code");

        // The Account is parsed and stored under the key object only on success; for any other
        // code the result carries just the code.
        if (result.code == SUCCESS) {
            result.add("object", JSON.parseObject(jsonObject.optJSONObject("Account").toString(), Account.class));
        }

        return result;
    }
}
