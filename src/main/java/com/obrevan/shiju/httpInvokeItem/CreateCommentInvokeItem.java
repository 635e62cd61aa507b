/*
 * Builds the POST body that creates a comment on a party, either from a full PartyComment or as a
 * bare vote, and parses the saved PartyComment on success. Both constructors wrap the fields in an
 * outer object under PartyComment, so the server gets the same envelope for either kind.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class CreateCommentInvokeItem extends HttpInvokeWrapper {

	public CreateCommentInvokeItem(Guid partyId, PartyComment partyComment) {
		super("POST", "Parties/{0}/Comments/Create", partyId);

		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("PartyComment").beginObject();
		jsonWriter.name("UserId").value(partyComment.getUserId());
		jsonWriter.name("TargetUserId").value(partyComment.getTargetUserId());
		// A null text is sent as an empty string, so the Text field is always present.
		jsonWriter.name("Text").value(partyComment.getText() == null ? "" : partyComment.getText());

		// With no audio, AudioJson is an empty string. Otherwise a separate writer builds an
		// object with AudioId and AudioTime and serializes it to text, so the server receives a
		// string that holds JSON rather than a nested object.
		if (partyComment.getAudioId() == null) {
			jsonWriter.name("AudioJson").value("");
		} else {
			JsonWriter json = new JsonWriter();
			json.beginObject();
			json.name("AudioId").value(partyComment.getAudioId());
			json.name("AudioTime").value(partyComment.getAudioTime());
			json.endObject();
			jsonWriter.name("AudioJson").value(json.close());
		}

		jsonWriter.name("VoteResult").value(partyComment.getVoteResult());
		jsonWriter.endObject();
		jsonWriter.endObject();
		setRequestBody(jsonWriter.close());
	}

	/**
	 * Builds a vote-only comment. The signed-in user is the author, the target and audio fields
	 * carry Guid.empty and the text is blank, so only voteResult has content. This variant sends
	 * AudioId directly instead of AudioJson.
	 */
	public CreateCommentInvokeItem(Guid partyId, String voteResult) {
		super("POST", "Parties/{0}/Comments/Create", partyId);

		JsonWriter jsonWriter = new JsonWriter();
		jsonWriter.beginObject();
		jsonWriter.name("PartyComment").beginObject();
		jsonWriter.name("UserId").value(PreferencesUtils.getUserId());
		jsonWriter.name("TargetUserId").value(Guid.empty);
		jsonWriter.name("Text").value("");
		jsonWriter.name("AudioId").value(Guid.empty);
		jsonWriter.name("VoteResult").value(voteResult);
		jsonWriter.endObject();
		jsonWriter.endObject();
		setRequestBody(jsonWriter.close());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");
		// The comment as saved by the server is stored under object only when the code is success.
		if (result.code == SUCCESS) {
			result.add("object", JSON.parseObject(jsonObject.optJSONObject("PartyComment").toString(), PartyComment.class));
		}
		return result;
	}
}
