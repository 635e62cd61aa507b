/*
 * Fetches every account linked to the signed-in user, caches the raw array in preferences and
 * returns it parsed as Account objects.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Account;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *    @Summary 获取当前所有已绑定的平台帐号
 *    @return 帐号对象集合
 */
public class GetBindAccountsInvokeItem extends HttpInvokeWrapper {
	public GetBindAccountsInvokeItem(){
		super("GET", "Users/{0}/Accounts", PreferencesUtils.getUserId());
	}

    @Override
    public Result parseResponseBody(Result result, String responseBody) {
        JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);

        result.code = jsonObject.optInt("Code");

        if (result.code == SUCCESS) {
            JSONArray array=jsonObject.optJSONArray("Accounts");
        // The raw Accounts JSON text is saved to preferences before it is parsed, so each
        // successful fetch overwrites the cached copy.
        PreferencesUtils.setAccountList(array.toString());
            // The same array text is parsed again into Account objects under object_list.
            result.add("object_list", JSON.parseArray(array.toString(), Account.class));
       }
        return result;
    }
}
