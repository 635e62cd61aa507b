/*
 * Sends a POST that sets the status of a friend request between two users and returns only the
 * reply's Code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import org.json.JSONObject;

public class UpdateFriendRequestStatueInvokeItem extends HttpInvokeWrapper {

    public UpdateFriendRequestStatueInvokeItem(Guid sourceUserId,
                                               Guid targetUserId, int statue) {
        // There is no body: the source user id, the target user id and the new status go in the
        // {0}, {1} and {2} slots of the path and query.
        super("POST", "Users/{0}/FriendRequests/{1}/UpdateStatus?friendRequestStatus={2}", sourceUserId,
                targetUserId, statue);
    }

    @Override
    public HttpInvokeWrapper.Result parseResponseBody(HttpInvokeWrapper.Result wrapper, String responseBody) {
        // {"Code":0}

        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optInt("Code");

        return wrapper;
    }
}
