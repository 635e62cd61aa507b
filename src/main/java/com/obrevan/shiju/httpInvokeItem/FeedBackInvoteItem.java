/*
 * Posts a free-text feedback message as a JSON object with a single Text field, and reports only
 * the server's result code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class FeedBackInvoteItem extends HttpInvokeWrapper {

	public FeedBackInvoteItem(String feedBackText) {
		// The path takes no arguments, so no user id is sent in the URL, and the body carries only
		// the text.
		super("POST", "App/Feedbacks/Send");
		JsonWriter jsonWriter = new JsonWriter();

		jsonWriter.beginObject();
		jsonWriter.name("Text").value(feedBackText);
		jsonWriter.endObject();
		setRequestBody(jsonWriter.close());
	}

	@Override
	public Result parseResponseBody(Result result, String responseBody) {
		JSONObject jsonObject = JsonUtility.parseJsonObject(responseBody);
		result.code = jsonObject.optInt("Code");
		return result;
	}
}
