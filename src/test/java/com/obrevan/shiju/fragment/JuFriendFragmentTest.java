/*
 * Tests the home screen's friend tab: its list of friends and phone contacts, the pinyin keyword
 * filter, avatar taps and long presses that send greetings, and the unread friend-request badge.
 * PhoneContacts.set fixes the device contacts as name and number pairs, signUpWithFriends signs up
 * the friends and then 我 who befriends each, friendTab opens the home screen on that tab, and
 * names reads the users below the list's header. Greetings are checked by signing in as the
 * greeted user and reading the greet list through the application's access-token engine.
 */
package com.obrevan.shiju.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.Friends;
import com.obrevan.shiju.PhoneContacts;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.MainActivity;
import com.obrevan.shiju.activity.NewFriendActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.activity.UserDetailsActivity;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.entity.UserGreeting;
import com.obrevan.shiju.httpInvokeItem.GetGreetListInvokeItem;
import com.obrevan.shiju.utils.ConstantUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JuFriendFragmentTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    /** Signs up users with these nicknames, then a signed-in user who is their friend; returns them. */
    private static List<User> signUpWithFriends(StubServerRule stub, String... nickNames) {
        // The friends sign up first and 我 last, so the befriend calls are made as 我.
        List<User> friends = new ArrayList<User>();
        for (String nickName : nickNames) {
            friends.add(Friends.signUp(stub, nickName));
        }
        Friends.signUp(stub, "我");
        for (User friend : friends) {
            Friends.befriend(friend);
        }
        return friends;
    }

    private static View friendTab() {
        MainActivity main = AppTestSupport.openHome();
        main.findViewById(R.id.tabFriend).performClick();
        ShadowLooper.idleMainLooper();
        // frameLayout holds the tab's page; every lookup below stays within it.
        return main.findViewById(R.id.frameLayout);
    }

    /** The avatar of the list's first row under its header. */
    private static View firstAvatar(View tab) {
        ShadowLooper.idleMainLooper();
        // Index 1 skips one header view; getChildAt counts laid-out children, so this is the first
        // row only while the list sits at its top.
        return ((ListView) tab.findViewById(R.id.list_view)).getChildAt(1).findViewById(R.id.cvPhoto);
    }

    /** The nicknames the list holds below its header, in order. */
    private static String names(View tab) {
        ListView list = (ListView) tab.findViewById(R.id.list_view);
        StringBuilder names = new StringBuilder();
        // Starting at the header count skips the headers, and the adapter count covers every row,
        // not only those laid out.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            names.append(((User) list.getAdapter().getItem(i)).getNickName()).append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void friendsAndPhoneContactsAreListedAndAKeywordFiltersThemByPinyin() throws Exception {
        // The contacts come as name and number pairs; the first number has a country code and
        // spaces.
        PhoneContacts.set("李四", "+86 139 0000 0001", "王五", "13900000002");
        signUpWithFriends(stub, "张三");
        final View tab = friendTab();
        // The friend comes first, then the two contacts.
        AppTestSupport.waitUntil(() -> names(tab).equals("张三 李四 王五"));
        assertTrue(AppTestSupport.showsText(tab, "张三"));

        ((EditText) tab.findViewById(R.id.etKeyword)).setText("li");
        // The keyword li leaves only 李四 in the list.
        assertEquals("李四", names(tab));
    }

    @Test
    public void phoneContactsReadAfterTheFriendListArrivedAreListedToo() throws Exception {
        PhoneContacts.set("李四", "13900000001");
        // hold keeps the contacts back so the friend list arrives first; after release the list
        // must add the contacts to what it already shows.
        PhoneContacts.hold();
        signUpWithFriends(stub, "张三");
        final View tab = friendTab();
        AppTestSupport.waitUntil(() -> names(tab).equals("张三"));
        PhoneContacts.release();
        AppTestSupport.waitUntil(() -> names(tab).equals("张三 李四"));
    }

    @Test
    public void tappingTheAvatarOfAFilteredFriendOpensThatFriendsPage() throws Exception {
        // No phone contacts, so only friends are listed.
        PhoneContacts.set();
        User zhang = signUpWithFriends(stub, "张三", "李四").get(0);
        final View tab = friendTab();
        // 李四 is listed before 张三 even though it signed up later.
        AppTestSupport.waitUntil(() -> names(tab).equals("李四 张三"));
        ((EditText) tab.findViewById(R.id.etKeyword)).setText("zhang");

        // After the filter, the first row is 张三, so its avatar opens 张三's page; the intent is
        // started through the application context.
        firstAvatar(tab).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(zhang.getId(), details.getSerializableExtra("userId"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void longPressingAFriendsAvatarFliesThePlaneAndGreetsThemUnlessLiftedEarly() throws Exception {
        PhoneContacts.set();
        User zhang = signUpWithFriends(stub, "张三").get(0);
        final View tab = friendTab();
        AppTestSupport.waitUntil(() -> names(tab).equals("张三"));

        // Lifted as the plane takes off, far below the avatar: it falls away and greets no one.
        // The frames are paused so that the flight waits at its start for the lift.
        View avatar = firstAvatar(tab);
        // Pausing the choreographer stops animation frames, so the 20 ms of looper time runs the
        // long press's posted work while the flight stays at its start.
        ShadowChoreographer.setPaused(true);
        avatar.performLongClick();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // An up event at (0,0), far below the avatar, lifts the finger before the flight begins.
        avatar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        ShadowChoreographer.setPaused(false);
        // Unpausing and running a second lets the dropped plane finish its fall.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // A fresh avatar lookup, then a long press left to its full flight, which should end in
        // the "打招呼成功" toast.
        firstAvatar(tab).performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppTestSupport.waitUntil(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        // Signing in as 张三 lets the greet list be read from the greeted user's side.
        AppTestSupport.signIn(zhang.getPhoneNumber());
        List<UserGreeting> greetings = (List<UserGreeting>) AppTestSupport.invoke(
                ShiJuApplicaton.getAccessTokenEngine(), new GetGreetListInvokeItem()).get("object_list");
        assertEquals("我", greetings.get(0).getSourceUser().getNickName());
        // A total count of 1 shows the early-lifted press sent no greeting.
        assertEquals(1, greetings.get(0).getTotalCount());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void longPressingAContactGreetsTheUserWithThatPhoneNumber() throws Exception {
        User zhang = Friends.signUp(stub, "张三");
        String number = zhang.getPhoneNumber();
        // The contact's number is the user's phone split as 3 digits, a space, 4 digits, a dash
        // and the rest, e.g. 13900000001 becomes 139 0000-0001, so the greeting reaches 张三 only if
        // the number is matched despite the separators.
        PhoneContacts.set("老张", number.substring(0, 3) + " " + number.substring(3, 7) + "-" + number.substring(7));
        Friends.signUp(stub, "我");
        final View tab = friendTab();
        // 老张 is only a phone contact, not a friend, yet its long press must still greet 张三.
        AppTestSupport.waitUntil(() -> names(tab).equals("老张"));

        firstAvatar(tab).performLongClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        AppTestSupport.waitUntil(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        AppTestSupport.signIn(number);
        List<UserGreeting> greetings = (List<UserGreeting>) AppTestSupport.invoke(
                ShiJuApplicaton.getAccessTokenEngine(), new GetGreetListInvokeItem()).get("object_list");
        assertEquals("我", greetings.get(0).getSourceUser().getNickName());
    }

    @Test
    public void theUpdateBroadcastShowsTheUnreadRequestCountAndOpeningNewFriendsHidesIt() throws Exception {
        PhoneContacts.set();
        User me = Friends.signUp(stub, "我");
        final View tab = friendTab();
        final TextView badge = (TextView) tab.findViewById(R.id.tvUnreadCount);
        // With no requests yet, the badge is GONE once the tab has loaded.
        AppTestSupport.waitUntil(() -> badge.getVisibility() == View.GONE);
        Friends.signUp(stub, "张三");
        // 张三, the user signed in last, sends 我 a friend request; 我 then signs in again so the tab
        // reads it.
        Friends.request(me);
        AppTestSupport.signIn(me.getPhoneNumber());

        // The update broadcast makes the tab fetch the unread count, which should now be 1.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConstantUtils.UPDATE_RECEIVER_ACTION));
        AppTestSupport.waitUntil(() -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        tab.findViewById(R.id.rlNewFriend).performClick();
        // Opening new friends hides the badge with INVISIBLE, not GONE, and starts
        // NewFriendActivity through the application context.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        assertEquals(NewFriendActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
