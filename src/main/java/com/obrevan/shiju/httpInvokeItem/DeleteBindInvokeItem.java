/*
 * Posts a request that unbinds one linked account type from the signed-in user, and returns only
 * the result code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class DeleteBindInvokeItem extends HttpInvokeWrapper{
	/**
	 * This is a named result code that callers compare with result.code.
	 */
	public static final int ACCOUNT_IS_EXIT=-1;
	public DeleteBindInvokeItem(int accountType){
		// The user id fills {0} in the path, and accountType fills {1} in the query string.
		super("POST", "Users/{0}/Accounts/Delete?accountType={1}", PreferencesUtils.getUserId(),accountType);
	}
	 @Override
	 public Result parseResponseBody(Result result, String responseBody) {
	        JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);

	        result.code = jsonObject.optInt("Code");
	        return result;
	    }

}
