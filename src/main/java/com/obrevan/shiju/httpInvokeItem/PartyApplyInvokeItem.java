/*
 * Builds the POST body that asks for the current user to join a party, and turns the reply into a
 * Participant. The constructor nests one Participant object holding the party id, the stored user
 * id, the WAIT status and the proposed time window. parseResponseBody reads Code and, only on
 * SUCCESS, maps the nested Participant with fastjson and stores it in the result under "object".
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.Date;

import org.json.JSONObject;

public class PartyApplyInvokeItem extends HttpInvokeWrapper {

    public PartyApplyInvokeItem(Guid partyId, long fromTime, long toTime) {
        super("POST", "Parties/Participants/Create");

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("Participant").beginObject();

        json.name("PartyId").value(partyId);
        json.name("UserId").value(PreferencesUtils.getUserId());
        json.name("Status").value(Participant.WAIT);
        // fromTime and toTime are epoch milliseconds; each is wrapped in a Date before
        // DateTimeUtility formats it, so both ends of the window are formatted the same way.
        String beginTime = DateTimeUtility.getDateTimeString(new Date(
                fromTime));
        String endTime = DateTimeUtility
                .getDateTimeString(new Date(toTime));
        json.name("ProposedBeginTime").value(beginTime);
        json.name("ProposedEndTime").value(endTime);

        json.endObject();
        json.endObject();
        setRequestBody(json.close());

    }

    @Override
    public HttpInvokeWrapper.Result parseResponseBody(
            HttpInvokeWrapper.Result wrapper, String responseBody) {
        // {"Code":0,"Participant":{}}

        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        // org.json optInt gives 0 when Code is absent or not a number, so the SUCCESS test depends
        // on the server sending Code.
        wrapper.code = json.optInt("Code");
        if (wrapper.code == SUCCESS) {
            Participant participant = JSON.parseObject(json.optJSONObject("Participant").toString(), Participant.class);
            wrapper.add("object", participant);
        }

        return wrapper;
    }
}
