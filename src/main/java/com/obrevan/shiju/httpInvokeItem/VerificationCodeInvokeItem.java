/*
 * Runs a GET that checks a verification code against a phone number; only the reply's Code is
 * kept.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import org.json.JSONObject;

public class VerificationCodeInvokeItem extends HttpInvokeWrapper {
    /**
     * Named result code; parseResponseBody stores Code without comparing it.
     */
    public static final int INVALIAL_CODE = -1;


    public VerificationCodeInvokeItem(String phoneNumber, String code) {
        // The phone number and code are passed in the order of the {0} and {1} path slots.
        super("GET", "Validate/{0}/Code/{1}", phoneNumber, code);
    }

    @Override
    public Result parseResponseBody(Result wrapper, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        wrapper.code = json.optInt("Code");

        return wrapper;
    }

}
