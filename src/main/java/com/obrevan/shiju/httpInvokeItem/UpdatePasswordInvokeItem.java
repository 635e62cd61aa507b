/*
 * Changes the current user's password from old to new. When the server reports SUCCESS, the new
 * password is saved to preferences so that stored credentials match.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import com.obrevan.shiju.utils.PreferencesUtils;

import org.json.JSONObject;

public class UpdatePasswordInvokeItem extends HttpInvokeWrapper {
    /**
     * The new password is kept from the constructor so that it is stored only after the change
     * succeeds.
     */
    private String mNewPass;

    /**
     * Named result codes; parseResponseBody compares Code only with SUCCESS.
     */
    public static final int NO_BIND_PHONE = -1;
    public static final int OLD_PASS_ERROR = -2;

    public UpdatePasswordInvokeItem(String oldPass, String newPass) {
        // The stored user id fills the {0} slot; the old and new passwords travel in the body.
        super("POST", "Users/{0}/ChangePassword",
                PreferencesUtils.getUserId());
        JsonWriter w = new JsonWriter();
        w.beginObject();
        w.name("OldPassword").value(oldPass);
        w.name("NewPassword").value(newPass);
        w.endObject();

        setRequestBody(w.close());


        mNewPass = newPass;
    }

    @Override
    public Result parseResponseBody(Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);
        wrapper.code = json.optInt("Code");

        // On any other code the stored password is left as it was.
        if(wrapper.code == SUCCESS)
            PreferencesUtils.setPassword(mNewPass);

        return wrapper;
    }
}
