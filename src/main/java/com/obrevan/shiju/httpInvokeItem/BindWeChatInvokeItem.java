/*
 * Binds a WeChat identity to the signed-in user by posting it as a one-field JSON object, and on
 * success returns the new Account under the key object.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class BindWeChatInvokeItem extends HttpInvokeWrapper {
	/**
	 * These are result codes that callers compare against result.code.
	 */
	public static final int OPEN_ID_IS_EMPTY = -1;
	public static final int WECHAT_EXIT = -2;

	public BindWeChatInvokeItem(String WechatOpenId) {
		super("POST", "Users/{0}/Accounts/CreateWithWechat", PreferencesUtils.getUserId());

		JsonWriter json = new JsonWriter();
        json.beginObject();

        // The constructor argument is sent under the key WechatUnionId, which is the only key the
        // server receives.
        json.name("WechatUnionId").value(WechatOpenId);

        json.endObject();

        setRequestBody(json.close());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");

		// Any code other than success leaves the result holding only the code.
		if (result.code == SUCCESS) {
			result.add("object", JSON.parseObject(jsonObject.optJSONObject("Account").toString(), Account.class));
		}

		return result;
	}

}
