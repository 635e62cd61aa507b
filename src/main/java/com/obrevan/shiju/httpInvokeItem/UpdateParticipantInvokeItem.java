/*
 * Updates a user's participation in a party by POSTing a nested Participant holding the status and
 * a proposed time window. The two times are formatted in one of two ways, chosen by
 * isUpdateStatue. On SUCCESS the returned Participant is parsed with fastjson and stored under
 * "object".
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Participant;

import java.util.Date;

import org.json.JSONObject;

public class UpdateParticipantInvokeItem extends HttpInvokeWrapper {

    public UpdateParticipantInvokeItem(Guid partyId, Guid userId,
                                       int statue, long fromTime, long toTime, boolean isUpdateStatue) {
        // The party and user ids are passed in the order of the {0} and {1} slots, so a
        // participant other than the current user can be updated.
        super("POST", "Parties/{0}/Participants/{1}/Update", partyId,
                userId);

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("Participant").beginObject();
        // Status is always sent, even when only the time window is meant to change.
        json.name("Status").value(statue);

        String beginTime;
        String endTime;
        // With isUpdateStatue false the raw milliseconds go to convertLocalToUtc2. With it true
        // each value is wrapped in a Date and passed to getDateTimeString, as PartyApplyInvokeItem
        // does.
        if (!isUpdateStatue) {
            beginTime = DateTimeUtility.convertLocalToUtc2(fromTime);
            endTime = DateTimeUtility.convertLocalToUtc2(toTime);
        } else {
            beginTime = DateTimeUtility.getDateTimeString(new Date(fromTime));
            endTime = DateTimeUtility.getDateTimeString(new Date(toTime));
        }
        json.name("ProposedBeginTime").value(beginTime);
        json.name("ProposedEndTime").value(endTime);

        json.endObject();
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    public HttpInvokeWrapper.Result parseResponseBody(HttpInvokeWrapper.Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optInt("Code");
        if (wrapper.code == SUCCESS) {
            // The Participant node is read only on SUCCESS; other codes leave the result without
            // an "object" entry.
            Participant participant = JSON.parseObject(json.optJSONObject("Participant").toString(), Participant.class);
            wrapper.add("object", participant);
        }

        return wrapper;
    }

}
