/*
 * Sends a POST that removes the current user's like from a party; the reply is reduced to its Code
 * and no entity is parsed.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class PartyCancelLikeInvokeItem extends HttpInvokeWrapper {
    public PartyCancelLikeInvokeItem(Guid partyId) {
        // The party id and the stored user id are passed in the order of the {0} and {1} slots;
        // there is no request body.
        super("POST", "Parties/{0}/Users/{1}/PartyLikes/Delete", partyId, PreferencesUtils.getUserId());
    }

    @Override
    public Result parseResponseBody(Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optInt("Code");

        return wrapper;
    }
}
