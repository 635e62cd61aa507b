/*
 * Sends a User's profile fields in a POST to that user's update endpoint. The constructor writes a
 * nested User object whose fields are copied from the getters. parseResponseBody reads Code with
 * optLong and, on SUCCESS, saves the returned user JSON to preferences and places the parsed User
 * under "object".
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.Guid;
import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class UpdateUserInvokeItem extends HttpInvokeWrapper {

    /**
     * Named result code; it is not tested in parseResponseBody.
     */
    public static final int USER_NOT_EXIT = -1;

    public UpdateUserInvokeItem(User user) {
        // The user's own id goes both in the path slot and, again, in the body's Id field.
        super("POST", "Users/{0}/Update", user.getId());


        JsonWriter json = new JsonWriter();
        json.beginObject();
        json.name("User").beginObject();

        json.name("Id").value(user.getId());
        json.name("Status").value(user.getStatus());
        json.name("PhoneNumber").value(user.getPhoneNumber());
        json.name("NickName").value(user.getNickName());
        json.name("Signature").value(user.getSignature());
        json.name("Portrait").value(user.getPortrait());
        json.name("Gender").value(user.getGender());
        json.name("District").value(user.getDistrict());
        // A null background image is sent as Guid.empty, so the field never carries null. The
        // other getters are written as they are.
        json.name("BackgroundImage").value(user.getBackgroundImage() == null ? Guid.empty : user.getBackgroundImage());

        // CreatedTime and SignUpTime are sent back with the values the User object holds.
        json.name("CreatedTime").value(user.getCreatedTime());
        json.name("SignUpTime").value(user.getSignUpTime());

        json.endObject();
        json.endObject();
        setRequestBody(json.close());
    }

    @Override
    public Result parseResponseBody(Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optLong("Code");
        if(wrapper.code == SUCCESS){
            JSONObject userJson = json.optJSONObject("User");
            User user = JSON.parseObject(userJson.toString(), User.class);
            // The saved JSON is the server's copy of the user, not the one built in the
            // constructor.
            PreferencesUtils.setUser(userJson, user.getId().toString());
            wrapper.add("object", user);
        }

        return wrapper;
    }

}
