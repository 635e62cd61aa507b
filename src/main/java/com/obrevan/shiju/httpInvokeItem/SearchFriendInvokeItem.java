/*
 * Runs a GET that searches users by keywords, one page at a time. The page size is always
 * ConstantUtils.PAGER_NUMBER. On SUCCESS the Users array is mapped with fastjson into a List of
 * User.
 */
package com.obrevan.shiju.httpInvokeItem;

import android.common.json.JsonUtility;

import com.alibaba.fastjson.JSON;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.utils.ConstantUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchFriendInvokeItem extends HttpInvokeWrapper {

    public SearchFriendInvokeItem(String keywords, int start) {
        // keywords, start and PAGER_NUMBER are passed in the order of the {0}, {1} and {2} query
        // slots.
        super("GET", "Users/Search?keywords={0}&start={1}&count={2}",
                keywords, start, ConstantUtils.PAGER_NUMBER);
    }

    @Override
    public Result parseResponseBody(Result result, String responseBody) {
        JSONObject json = JsonUtility.parseJsonObject(responseBody);

        result.code = json.optInt("Code");
        if (result.code == SUCCESS) {
            JSONArray userArray = json.optJSONArray("Users");
            List<User> users = JSON.parseArray(userArray.toString(), User.class);
            // The list is stored under "object_list", not "object", so callers read a List of
            // User.
            result.add("object_list", users);
        }

        return result;
    }

}
