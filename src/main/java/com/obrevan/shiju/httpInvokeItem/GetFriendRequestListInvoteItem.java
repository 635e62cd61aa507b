/*
 * Pages through the signed-in user's friend requests with a GET, and returns them as FriendRequest
 * objects on success.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.utils.ConstantUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class GetFriendRequestListInvoteItem extends HttpInvokeWrapper {

	public GetFriendRequestListInvoteItem(int start) {
		// start is the offset into the list, and ConstantUtils.PAGER_NUMBER is the number of
		// requests per page.
		super("GET", "Users/{0}/FriendRequests?start={1}&count={2}", PreferencesUtils.getUserId(), start, ConstantUtils.PAGER_NUMBER);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);

		result.code = jsonObject.optInt("Code");

		if (result.code == SUCCESS) {
			// The FriendRequests array is parsed by fastjson into FriendRequest objects under
			// object_list. On other codes the result holds only the code.
			result.add("object_list", JSON.parseArray(jsonObject.optJSONArray("FriendRequests").toString(), FriendRequest.class));
		}

		return result;
	}
}
