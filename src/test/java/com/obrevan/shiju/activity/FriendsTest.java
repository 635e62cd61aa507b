/*
 * Exercises the friend features across SearchFriendActivity, UserDetailsActivity,
 * FriendVerificationActivity, NewFriendActivity, DeleteFriendActivity and ContactFriendActivity,
 * with accounts created through Friends.signUp on the rule's server. Each test signs up its users,
 * opens screens with open, and passes results between screens with receiveResult. It then checks
 * the server's view through AppTestSupport.invoke on the access-token engine. The screens act as
 * the account signed up last, which is why "我" is signed up after the other user; requestedBy
 * signs "我" in again after the request.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.Guid;
import android.common.http.HttpCacheDb;
import android.common.http.HttpEngine;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.Friends;
import com.obrevan.shiju.PhoneContacts;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetFriendRequestListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.GetFriendRequestUnreadCountInvokeItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Finding, adding, accepting, deleting and inviting friends through the app's screens against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        // Clears stored preferences so no sign-in from an earlier test carries over.
        AppTestSupport.freshPreferences();
    }

    /**
     * Builds and sets up the activity for the given intent; the search tests pass a null intent.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Opens a user's page by id and waits until its loadLayout view is no longer visible before
     * returning it.
     */
    private static UserDetailsActivity details(Guid userId) throws Exception {
        final UserDetailsActivity details = open(UserDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserDetailsActivity.class).putExtra("userId", userId));
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.loadLayout).getVisibility() != View.VISIBLE);
        return details;
    }

    @Test
    public void aSearchListsTheUserFoundAndATapOpensTheirPage() throws Exception {
        // 张三 is signed up before "我", so the search runs as "我" and finds 张三 by phone number.
        User zhang = Friends.signUp(stub, "张三");
        Friends.signUp(stub, "我");
        SearchFriendActivity search = open(SearchFriendActivity.class, null);
        ((EditText) search.findViewById(R.id.etKeyword)).setText(zhang.getPhoneNumber());
        search.findViewById(R.id.tvSearch).performClick();

        // Tapping 张三's row starts the user page with that user's id as the "userId" extra.
        Friends.row(search, R.id.pullToRefreshListView, "张三").performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(zhang.getId(), details.getSerializableExtra("userId"));
    }

    @Test
    public void pullingUpAFullPageOfSearchResultsLoadsTheNextPage() throws Exception {
        // 21 users share the keyword "翻页". That is one more than the 20 rows the first page shows,
        // so pulling up at the end must add exactly one row.
        for (int i = 0; i < 21; i++) {
            Friends.signUp(stub, "翻页" + i);
        }
        Friends.signUp(stub, "我");
        SearchFriendActivity search = open(SearchFriendActivity.class, null);
        ((EditText) search.findViewById(R.id.etKeyword)).setText("翻页");
        search.findViewById(R.id.tvSearch).performClick();
        final PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.pullToRefreshListView);
        final ListView list = pull.getRefreshableView();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 20);
        AppTestSupport.pullUpAtEnd(pull);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 21);
    }

    /**
     * The send text is in the action bar's custom view, not in the activity's layout.
     */
    private static TextView rightText(Activity activity) {
        return (TextView) activity.getActionBar().getCustomView().findViewById(R.id.rightTextView);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void addingAFriendSendsTheVerificationTextAndHidesTheAddButton() throws Exception {
        User zhang = Friends.signUp(stub, "张三");
        Friends.signUp(stub, "我");
        UserDetailsActivity details = details(zhang.getId());
        Button add = (Button) details.findViewById(R.id.btnCommit);
        assertEquals("加为好友", add.getText().toString());
        add.performClick();
        ShadowActivity.IntentForResult verify = shadowOf(details).getNextStartedActivityForResult();
        final FriendVerificationActivity activity = open(FriendVerificationActivity.class, verify.intent);
        // The verification text starts as "我是" followed by the signed-in user's nickname "我".
        assertEquals("我是我", ((EditText) activity.findViewById(R.id.metVerificationText)).getText().toString());
        rightText(activity).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());

        // The verification screen's result code is passed back with no data, and receiving it
        // hides the add button.
        shadowOf(details).receiveResult(verify.intent, shadowOf(activity).getResultCode(), null);
        assertEquals(View.GONE, add.getVisibility());
        // Signing in as 张三 lets the request list be read from the receiver's side, where the
        // verification text must appear.
        AppTestSupport.signIn(zhang.getPhoneNumber());
        List<FriendRequest> requests = (List<FriendRequest>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetFriendRequestListInvoteItem(0)).get("object_list");
        assertEquals("我是我", requests.get(0).getText());
    }

    @Test
    public void anEmptyVerificationTextIsRefused() throws Exception {
        User zhang = Friends.signUp(stub, "张三");
        Friends.signUp(stub, "我");
        FriendVerificationActivity activity = open(FriendVerificationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FriendVerificationActivity.class).putExtra("userId", zhang.getId()));
        ((EditText) activity.findViewById(R.id.metVerificationText)).setText("  ");
        // Whitespace-only text is refused with a toast, and the screen stays open.
        rightText(activity).performClick();
        assertEquals("验证信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /** A new user asks the signed-up "我" to be a friend; "我" is then signed in again. */
    private User requestedBy(String nickName) {
        User me = Friends.signUp(stub, "我");
        User source = Friends.signUp(stub, nickName);
        // The new user is the account signed up last, so the request goes from that user to "我".
        // Signing "我" back in makes the screens act as the receiver.
        Friends.request(me);
        AppTestSupport.signIn(me.getPhoneNumber());
        return source;
    }

    private static NewFriendActivity newFriends() {
        return open(NewFriendActivity.class, new Intent(RuntimeEnvironment.getApplication(), NewFriendActivity.class));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void acceptingANewFriendRequestMakesThemFriendsAndMarksItRead() throws Exception {
        User zhang = requestedBy("张三");
        NewFriendActivity activity = newFriends();
        // The request row is found by the text "你好" it carries, and its agree button is clicked.
        Friends.row(activity, R.id.listView, "你好").findViewById(R.id.btnAgree).performClick();
        // The lookup itself is the check: a row reading "已接受" must now be in the list.
        Friends.row(activity, R.id.listView, "已接受");

        List<User> friends = (List<User>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetAllFriendInvokeItem()).get("object_list");
        assertEquals(zhang.getId(), friends.get(0).getId());
        // The unread count is read from the item's UnreadCount field after the invoke; it must be
        // 0 once the request has been handled.
        GetFriendRequestUnreadCountInvokeItem unread = new GetFriendRequestUnreadCountInvokeItem();
        AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), unread);
        assertEquals(0, unread.UnreadCount);
    }

    @Test
    public void agreeingOnTheRequestersPageUpdatesTheNewFriendsList() throws Exception {
        requestedBy("张三");
        NewFriendActivity activity = newFriends();
        Friends.row(activity, R.id.listView, "张三").performClick();
        final UserDetailsActivity details = open(UserDetailsActivity.class, shadowOf(activity).getNextStartedActivity());
        // For a pending request, the requester's page shows "通过验证". Agreeing makes rightView
        // visible, and the NewFriendActivity list opened earlier must then show "已接受" without
        // being reopened.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(details.findViewById(R.id.btnCommit), "通过验证"));
        details.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.rightView).getVisibility() == View.VISIBLE);

        Friends.row(activity, R.id.listView, "已接受");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void deletingAFriendFromTheirPageOffersAddingThemAgain() throws Exception {
        User zhang = Friends.signUp(stub, "张三");
        Friends.signUp(stub, "我");
        // Friends.befriend makes 张三 a friend of the signed-in "我" before the page opens, so
        // rightView leads to the delete screen.
        Friends.befriend(zhang);
        UserDetailsActivity details = details(zhang.getId());
        details.findViewById(R.id.rightView).performClick();
        ShadowActivity.IntentForResult delete = shadowOf(details).getNextStartedActivityForResult();
        final DeleteFriendActivity activity = open(DeleteFriendActivity.class, delete.intent);
        activity.findViewById(R.id.btnCommit).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message names the friend being deleted.
        assertEquals("确定删除好友张三吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());

        // Once the delete screen's result is received, rightView is hidden, the button offers
        // adding again, and the server's friend list is empty.
        shadowOf(details).receiveResult(delete.intent, shadowOf(activity).getResultCode(), null);
        assertEquals(View.GONE, details.findViewById(R.id.rightView).getVisibility());
        assertEquals("加为好友", ((Button) details.findViewById(R.id.btnCommit)).getText().toString());
        assertEquals(0, ((List<User>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetAllFriendInvokeItem()).get("object_list")).size());
    }

    @Test
    public void phoneContactsAreListedInPinyinOrderAndInvitingOneMarksItAddedUnlessItFails() throws Exception {
        // Contacts are given as name-and-number pairs, one with a spaced +86 number. 李四 is listed
        // second but must be the first adapter item.
        PhoneContacts.set("王五", "13900000002", "李四", "+86 139 0000 0001");
        Friends.signUp(stub, "我");
        ContactFriendActivity activity = open(ContactFriendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ContactFriendActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.headListView);
        final Button invite = (Button) Friends.row(list, "李四").findViewById(R.id.btnInviteUser);
        assertEquals("添加", invite.getText().toString());
        assertEquals("李四", ((User) list.getAdapter().getItem(0)).getNickName());
        // The access-token engine is replaced with one aimed at port 1 on the loopback address, so
        // the first invite fails. The test waits for the latest dialog to close and checks that
        // the button still reads "添加".
        ShiJuApplicaton.accessTokenEngine = new HttpEngine("http://127.0.0.1:1/ws", "", null);
        invite.performClick();
        AppTestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The field is cleared before the second invite, which must leave the button disabled and
        // reading "已添加".
        ShiJuApplicaton.accessTokenEngine = null;
        assertEquals("添加", invite.getText().toString());
        invite.performClick();
        AppTestSupport.waitUntil(() -> !invite.isEnabled() && "已添加".equals(invite.getText().toString()));
    }

    @Test
    public void scannedContactsAreCachedAndShownFirstOnTheNextOpening() throws Exception {
        // The first opening lists 李四 from the address book and must write the "contactList" cache.
        PhoneContacts.set("李四", "13900000001");
        Friends.signUp(stub, "我");
        Intent contacts = new Intent(RuntimeEnvironment.getApplication(), ContactFriendActivity.class);
        Friends.row((ListView) open(ContactFriendActivity.class, contacts).findViewById(R.id.headListView), "李四");

        // The address book then changes to 王五. The second activity is only created, not started,
        // yet its first row still comes from the cache. The test waits until 王五 reaches the cache
        // before checking the screen again.
        PhoneContacts.set("王五", "13900000002");
        ContactFriendActivity again = Robolectric.buildActivity(ContactFriendActivity.class, contacts).create().get();
        assertEquals("李四", ((User) ((ListView) again.findViewById(R.id.headListView)).getAdapter().getItem(0)).getNickName());
        AppTestSupport.waitUntil(() -> HttpCacheDb.query("contactList").contains("王五"));
        // The fresh address book replaces the stale cached list on screen.
        assertEquals("王五", ((User) ((ListView) again.findViewById(R.id.headListView)).getAdapter().getItem(0)).getNickName());
    }
}
