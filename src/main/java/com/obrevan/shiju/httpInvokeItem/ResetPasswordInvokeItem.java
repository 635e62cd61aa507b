/*
 * Sends a POST that resets a password using the phone number and a verification code, and keeps
 * only the reply's Code.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;
import android.common.json.JsonWriter;

import org.json.JSONObject;

public class ResetPasswordInvokeItem extends HttpInvokeWrapper {
    /**
     * Named result codes; parseResponseBody stores Code without testing it against them.
     */
    public static final int CODE_INVALID = -1;
    public static final int ACCOUNT_NOT_EXIT = -2;
    public ResetPasswordInvokeItem(String phoneNum, String password, String VerificationCode) {
        super("POST", "Users/ResetPassword");
        JsonWriter w = new JsonWriter();
        w.beginObject();
        w.name("PhoneNumber").value(phoneNum);
        w.name("Password").value(password);
        w.name("VerificationCode").value(VerificationCode);
        w.endObject();

        setRequestBody(w.close());
    }

    @Override
    public Result parseResponseBody(Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        // Nothing is written to PreferencesUtils here, unlike UpdatePasswordInvokeItem, which
        // saves the new password on SUCCESS.
        wrapper.code = json.optInt("Code");
        return wrapper;
    }

}
