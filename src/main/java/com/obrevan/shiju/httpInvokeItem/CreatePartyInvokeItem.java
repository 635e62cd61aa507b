/*
 * Serializes a CreateParty into the JSON body the server needs to create a party, with the
 * signed-in user as both creator and sponsor, and reports only the result code. The begin and end
 * times are converted from local time to UTC strings once and reused as each invited participant's
 * proposed times. Image and vote lists are embedded as JSON text strings, while participants are
 * written as a real nested array.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.DateTimeUtility;
import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.ListUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.List;

import org.json.JSONObject;

/**
 *    @Summary 创建活动
 *    @return Result.get("code")==0成功
 */
public class CreatePartyInvokeItem extends HttpInvokeWrapper {

	public CreatePartyInvokeItem(CreateParty createParty) {
		super("POST", "Parties/Create");

		JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("Party").beginObject();

        json.name("CreatorUserId").value(PreferencesUtils.getUserId());
        json.name("Sponsor").value(PreferencesUtils.getUser().getNickName());

        // Both converted times are kept in locals because the participant loop below reuses them
        // as each invitee's proposed time window.
        String beginTime = DateTimeUtility.convertLocalToUtc2(createParty.getBeginTime());
        json.name("BeginTime").value(beginTime);

        String endTime = DateTimeUtility.convertLocalToUtc2(createParty.getEndTime());
        json.name("EndTime").value(endTime);

        json.name("Title").value(createParty.getTitle());
        json.name("Description").value(createParty.getDescription());
        json.name("Kind").value(createParty.getKind());

        // A null or empty image list is sent as the literal string []. The non-empty case matches
        // that format: a separate writer turns the list into a string rather than a nested array.
        if (ListUtils.isEmpty(createParty.getImages())) {
            json.name("Images").value("[]");
        } else {
        	  JsonWriter jsonWriter = new JsonWriter();
        	  jsonWriter.beginArray();
        	  // Each image id becomes an entry with an empty Text.
        	  for (Guid guid : createParty.getImages()) {
        		  jsonWriter.beginObject();
              jsonWriter.name("ImageId").value(guid);
              jsonWriter.name("Text").value("");
              jsonWriter.endObject();
            }
        	  jsonWriter.endArray();
            json.name("Images").value(jsonWriter.close());
        }
        json.name("Address").value(createParty.getAddress());
        json.name("MaxUserCount").value(createParty.getMaxUserCount());
        json.name("DirectFriendVisible").value(createParty.isDirectFriendVisible());
        json.name("isPublic").value(createParty.isPublic());
        json.name("VoteTitle").value(createParty.getVoteTitle() == null ? "" : createParty.getVoteTitle());
        // Vote choices use the same string-embedded format. Only null is checked here, so an empty
        // list still goes through the writer and produces an empty array string.
        if(createParty.getVoteChoicesJson()==null){
          json.name("VoteChoicesJson").value("[]");
        }else{
          JsonWriter jsonWriter = new JsonWriter();
          jsonWriter.beginArray();
          // Position numbers the choices from 0 in list order, so choices A, B and C get 0, 1 and
          // 2. ImageId is Guid.empty because choices carry no image.
          int position = 0;
          for (String voteItem : createParty.getVoteChoicesJson()) {
            jsonWriter.beginObject();
            jsonWriter.name("ImageId").value(Guid.empty);
            jsonWriter.name("Text").value(voteItem);
            jsonWriter.name("Position").value(position++);
            jsonWriter.endObject();
          }
          jsonWriter.endArray();
          json.name("VoteChoicesJson").value(jsonWriter.close());
        }

        // Unlike images and votes, participants are written as a nested array in the same writer.
        // A null list yields an empty array.
        json.name("Participants").beginArray();
		List<User> userList = createParty.getParticipants();
		if (userList != null) {
			for (User user : userList) {
				json.beginObject();     
				// Every invitee starts with status CREATEED and unread set to false, and their
				// proposed times equal the party's own times.
				json.name("Status").value(Participant.CREATEED);
				json.name("ProposedBeginTime").value(beginTime);
				json.name("ProposedEndTime").value(endTime);
				json.name("Unread").value(false);
				json.name("UserId").value(user.getId());
				json.endObject();
			}
		}
		json.endArray();

		// The first endObject closes the Party object and the second closes the outer wrapper
		// opened at the start.
		json.endObject();
		json.endObject();

        setRequestBody(json.close());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");
		return result;
	}
}
