/*
 * Serializes a whole Party into the POST body of an update call and parses the saved Party from
 * the reply. The constructor writes the scalar fields, then images, vote options and participants.
 * Images and vote options are each built in their own JsonWriter and added as text, while
 * participants are written inline into the main writer. On SUCCESS the Party node is mapped with
 * fastjson into the result under "object".
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;

public class UpdatePartyInvokeItem extends HttpInvokeWrapper {

    public UpdatePartyInvokeItem(Party party) {
        super("POST", "Parties/{0}/Update", party
                .getId());

        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("Party").beginObject();

        // CreatorUserId comes from the stored current user id, not from the party being sent.
        json.name("CreatorUserId").value(PreferencesUtils.getUserId());
        // Sponsor is always sent as an empty string, whatever the party holds.
        json.name("Sponsor").value("");

        json.name("BeginTime").value(party.getBeginTime());
        json.name("EndTime").value(party.getEndTime());
        json.name("Title").value(party.getTitle());
        json.name("Description").value(party.getDescription());
        json.name("Kind").value(party.getKind());

        // When ListUtils.isEmpty reports no images, the literal text "[]" is written as the value.
        if (ListUtils.isEmpty(party.getImages())) {
            json.name("Images").value("[]");
        } else {
            // Each image id becomes an object whose Text is an empty string. The array is closed
            // to text and written as the string value of Images.
            JsonWriter partyImages = new JsonWriter();
            partyImages.beginArray();
            List<Guid> imageGuids = party.getImages();
            for (Guid img : imageGuids) {
                partyImages.beginObject();
                partyImages.name("ImageId").value(img);
                partyImages.name("Text").value("");
                partyImages.endObject();
            }
            partyImages.endArray();
            json.name("Images").value(partyImages.close());
        }

        json.name("Address").value(party.getAddress());
        json.name("MaxUserCount").value(party.getMaxUserCount());
        json.name("DirectFriendVisible").value(
                party.isDirectFriendVisible());

        // A null vote title is sent as an empty string, so the field is always present.
        json.name("VoteTitle").value(party.getVoteTitle() == null ? "" : party.getVoteTitle());
        // Only null is replaced with "[]"; a list with no items still goes through the writer.
        if (party.getVoteChoicesJson() == null) {
            json.name("VoteChoicesJson").value("[]");
        } else {
            JsonWriter voteChoices = new JsonWriter();
            voteChoices.beginArray();
            // Position counts up from 0 in list order. For example, options ["Yes","No"] give
            // Position 0 and 1, each with ImageId Guid.empty.
            int position = 0;
            List<String> options = party.getVoteChoicesJson();
            for (String title : options) {
                voteChoices.beginObject();
                voteChoices.name("ImageId").value(Guid.empty);
                voteChoices.name("Text").value(title);
                voteChoices.name("Position").value(position++);
                voteChoices.endObject();
            }
            voteChoices.endArray();
            json.name("VoteChoicesJson").value(voteChoices.close());
        }

        // Participants are written inline as a real array. A null list yields an empty array,
        // because beginArray and endArray run either way.
        json.name("Participants").beginArray();
        List<Participant> participants = party.getParticipants();
        if (participants != null) {
            for (Participant participant : participants) {
                json.beginObject();
                json.name("Status").value(participant.getStatus());
                json.name("ProposedBeginTime").value(participant.getProposedBeginTime());
                json.name("ProposedEndTime").value(participant.getProposedEndTime());
                // Unread is always sent as false for every participant. UserId is taken from each
                // participant's nested User.
                json.name("Unread").value(false);
                json.name("UserId").value(participant.getUser().getId());
                json.endObject();
            }
        }
        json.endArray();

        json.endObject();
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    public HttpInvokeWrapper.Result parseResponseBody(HttpInvokeWrapper.Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optInt("Code");
        if (wrapper.code == SUCCESS) {
            Party party = JSON.parseObject(json.optJSONObject("Party").toString(), Party.class);
            wrapper.add("object", party);
        }

        return wrapper;
    }
}
