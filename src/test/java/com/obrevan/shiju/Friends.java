package com.obrevan.shiju;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendRequestInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateFriendRequestStatueInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateUserInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;

/** Users for the friend screens' tests, set up on the stand-in server, and the rows that show them. */
public final class Friends {
    /** Signs a new user up under that nickname; it is then the signed-in user. */
    public static User signUp(StubServerRule stub, String nickName) {
        // This leaves the new user stored and signed in, so getUser returns the user to rename.
        AppTestSupport.signUp(stub);
        User user = PreferencesUtils.getUser();
        user.setNickName(nickName);
        // The nickname goes to the server first. It is stored locally only after code 0, so
        // screens read the same name the server has.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new UpdateUserInvokeItem(user)).code);
        PreferencesUtils.setUser(user);
        return user;
    }

    /** The signed-in user asks the user to be a friend. */
    public static void request(User target) {
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetAllFriendRequestInvokeItem(target.getId(), "你好")).code);
    }

    /** The signed-in user and that user become friends. */
    public static void befriend(User friend) {
        request(friend);
        // The ids go as the signed-in user first, then the friend.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new UpdateFriendRequestStatueInvokeItem(PreferencesUtils.getUserId(), friend.getId(), FriendRequest.ACCEPT_TYPE)).code);
    }

    /** The list's row that shows the text, once it does. */
    public static View row(final ListView list, final String text) throws Exception {
        // Once the wait passes, a shown child holds the text, and the scan below stops at it. Only
        // rows currently laid out are children.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(list, text));
        for (int i = 0; ; i++) {
            if (AppTestSupport.showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
    }

    public static View row(Activity activity, int pullListId, String text) throws Exception {
        // The id names the pull-to-refresh wrapper; its inner ListView holds the rows.
        return row(((PullToRefreshListView) activity.findViewById(pullListId)).getRefreshableView(), text);
    }
}
