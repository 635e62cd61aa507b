package com.obrevan.shiju;

import static org.junit.Assert.assertEquals;

import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendRequestInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateFriendRequestStatueInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateUserInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;

/** Users for the friend screens' tests, set up on the stand-in server. */
public final class Friends {
    /** Signs a new user up under that nickname; it is then the signed-in user. */
    public static User signUp(StubServerRule stub, String nickName) {
        AppTestSupport.signUp(stub);
        User user = PreferencesUtils.getUser();
        user.setNickName(nickName);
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
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new UpdateFriendRequestStatueInvokeItem(PreferencesUtils.getUserId(), friend.getId(), 1)).code);
    }
}
