/*
 * Posts a request that marks the given user's friend requests as read.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;

/**
 * 将好友请求标记为已读
 */
public class FriendRequestMarkReadInvokeItem extends HttpInvokeWrapper {

	public FriendRequestMarkReadInvokeItem(Guid userId) {
		super("POST", "Users/{0}/FriendRequests/MarkRead", userId);
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		// The response body is ignored, and the result is returned as passed in, with no code set
		// here.
		return result;
	}

}
