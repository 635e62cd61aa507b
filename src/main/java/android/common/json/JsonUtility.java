/*
 * Parses JSON text into org.json arrays and objects, turning parse failures into a logged
 * ApplicationException, and reads Guid values that fall back to Guid.empty when the text is null
 * or empty.
 */
package android.common.json;

import android.common.Guid;
import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtility
{
    public static JSONArray parseJsonArray(String json)
    {
        try
        {
            return new JSONArray(json);
        }
        catch (JSONException e)
        {
            // The raw input is appended to the logged message with no separator, so the full text
            // reaches the log but not the thrown exception.
            Logger.error("JsonUtility", "Failed to parse json array." + json, e);
            throw new ApplicationException("JsonUtility", "Failed to parse json array.", e);
        }
    }

    public static JSONObject parseJsonObject(String json)
    {
        try
        {
            return new JSONObject(json);
        }
        catch (JSONException e)
        {
            Logger.error("JsonUtility", "Failed to parse json object." + json, e);
            throw new ApplicationException("JsonUtility", "Failed to parse json object.", e);
        }
    }

    public static Guid optGuid(JSONObject jsonObject, String key)
    {
        // optString yields an empty string for a missing key, which maps to Guid.empty without
        // calling Guid.parse.
        String guidvalue = jsonObject.optString(key);
        return TextUtils.isEmpty(guidvalue) ? Guid.empty : Guid.parse(guidvalue);
    }

    public static Guid optGuid(String guidvalue)
    {
        return TextUtils.isEmpty(guidvalue) ? Guid.empty : Guid.parse(guidvalue);
    }
}
