/*
 * Drives the message centre's invitation, application and greeting tabs through Robolectric
 * against the server that StubServerRule runs, checking both the screens and the server's state.
 * Each test first builds its data through the invoke items under one account, then signs in as the
 * receiving user and opens the tab for a type constant through messageCenter. Account switching
 * matters: every AppTestSupport.invoke call goes through the access-token engine and acts as
 * whichever account is signed in at that moment. Asynchronous UI changes are awaited with
 * AppTestSupport.waitUntil rather than asserted at once.
 */
package com.obrevan.shiju.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.os.Bundle;
import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.Friends;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.MessageCenterActivity;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.Participant;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.CreatePartyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetParticipantUnreadCountInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.GetPartyParticipantListInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GreetingInvokeItem;
import com.obrevan.shiju.httpInvokeItem.PartyApplyInvokeItem;
import com.obrevan.shiju.utils.UiHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The message centre's invitation, application and greeting tabs against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterFragmentTest {
    /**
     * One day (86,400,000 ms) after class load, so every party starts in the future; createParty
     * and the application in the agreeing test both use it, so their times line up.
     */
    private static final long BEGIN = System.currentTimeMillis() + 86400000L;

    /**
     * A fresh StubServerRule for each test, so accounts and parties never carry over between
     * tests.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        // Resets stored preferences so that sign-in state from an earlier test cannot leak into
        // this one.
        AppTestSupport.freshPreferences();
    }

    /** The signed-in user creates a party inviting the users; returns its id. */
    @SuppressWarnings("unchecked")
    private static Guid createParty(String title, User... invitees) {
        // The party runs one hour from BEGIN; the returned id is element 0 of the participant
        // party list queried from BEGIN, so it is only the new party's id when that list puts it
        // first.
        CreateParty party = new CreateParty();
        party.setTitle(title);
        party.setKind("4");
        party.setBeginTime(BEGIN);
        party.setEndTime(BEGIN + 3600000L);
        party.setParticipants(Arrays.asList(invitees));
        // A non-zero code fails the test here, before the list lookup could return some other
        // party.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreatePartyInvokeItem(party)).code);
        return ((List<Party>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetParticpantPartyListInvoteItem(BEGIN, false, 0)).get("object_list")).get(0).getId();
    }

    /**
     * UiHelper starts the activity through the application context, so the started intent is taken
     * from the application's shadow and built with setup(), which runs create, start and resume;
     * the type picks the tab.
     */
    private static MessageCenterActivity messageCenter(int type) {
        UiHelper.showMessageCenter(RuntimeEnvironment.getApplication(), type, new Bundle());
        return Robolectric.buildActivity(MessageCenterActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
    }

    @Test
    public void joiningAPartyFromItsInvitationCardRemovesTheCard() throws Exception {
        // The party is created while 张三's sign-up is the latest account, so signing in as me
        // afterwards shows the invitation to its invitee.
        User me = Friends.signUp(stub, "我");
        Friends.signUp(stub, "张三");
        createParty("周末爬山", me);
        AppTestSupport.signIn(me.getPhoneNumber());
        final MessageCenterActivity activity = messageCenter(MessageCenterFragment.INVITATION_CARD_TYPE);
        // The click only records a PartyDetailsActivity intent, so the test builds that activity
        // itself.
        Friends.row(activity, R.id.pullToRefreshListView, "周末爬山").performClick();

        final PartyDetailsActivity details = Robolectric.buildActivity(PartyDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The button reads "参加" only once the party has loaded for an invited user, so the click
        // below would be premature without this wait.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(details.findViewById(R.id.btnCommit), "参加"));
        details.findViewById(R.id.btnCommit).performClick();
        // The card counts as removed once no text under the fragment's frame shows the title.
        AppTestSupport.waitUntil(() -> !AppTestSupport.showsText(activity.findViewById(R.id.frameLayout), "周末爬山"));
    }

    @Test
    public void pullingUpAfterTheLastFullPageOfInvitationsKeepsThemShown() throws Exception {
        User me = Friends.signUp(stub, "我");
        Friends.signUp(stub, "张三");
        // Twenty invitations, so the first load ends on a full page and pulling up must ask for a
        // further page that comes back empty.
        for (int i = 0; i < 20; i++) {
            createParty("聚会" + i, me);
        }
        AppTestSupport.signIn(me.getPhoneNumber());
        final MessageCenterActivity activity = messageCenter(MessageCenterFragment.INVITATION_CARD_TYPE);
        final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView);
        // Finding the last created row makes sure the first load is on screen before the pull
        // starts.
        Friends.row(activity, R.id.pullToRefreshListView, "聚会19");
        AppTestSupport.pullUpAtEnd(pull);
        // The list drops back to PULL_FROM_START once the extra page returns nothing, which marks
        // the load as done.
        AppTestSupport.waitUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
        // An empty further page must not replace the twenty rows with the empty-list text.
        assertFalse(AppTestSupport.showsText(activity.findViewById(R.id.frameLayout), "暂无数据"));
    }

    @SuppressWarnings("unchecked")
    @Test
    public void agreeingToAnApplicationRemovesItAndMakesTheApplicantAParticipant() throws Exception {
        User me = Friends.signUp(stub, "我");
        // No invitees, so the only way to join is the application below.
        Guid party = createParty("读书会");
        User applicant = Friends.signUp(stub, "张三");
        // Sent after the applicant's sign-up, so it applies under the applicant's account for the
        // party's full hour.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new PartyApplyInvokeItem(party, BEGIN, BEGIN + 3600000L)).code);
        AppTestSupport.signIn(me.getPhoneNumber());
        final MessageCenterActivity activity = messageCenter(MessageCenterFragment.EVENT_APPLY_TYPE);
        // The agree button sits inside the applicant's row on the application tab.
        Friends.row(activity, R.id.pullToRefreshListView, "张三").findViewById(R.id.btnAgree).performClick();
        AppTestSupport.waitUntil(() -> !AppTestSupport.showsText(activity.findViewById(R.id.frameLayout), "张三"));

        // Read back under me's account after agreeing; status 1 is what agreeing must leave on the
        // applicant's participant entry.
        for (Participant participant : (List<Participant>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetPartyParticipantListInvokeItem(party)).get("object_list")) {
            if (participant.getUser().getId().equals(applicant.getId())) {
                assertEquals(1, participant.getStatus());
            }
        }
    }

    @Test
    public void acceptingAGreetingHidesItsButtonAndMarksTheGreetingsRead() throws Exception {
        User me = Friends.signUp(stub, "我");
        Friends.signUp(stub, "张三");
        // Sent to me's id while 张三 is the current account.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GreetingInvokeItem(me.getId())).code);
        AppTestSupport.signIn(me.getPhoneNumber());
        MessageCenterActivity activity = messageCenter(MessageCenterFragment.NOTICE_TYPE);
        final View accept = Friends.row(activity, R.id.pullToRefreshGreetListView, "张三").findViewById(R.id.greeting_button_agree);
        assertEquals(View.VISIBLE, accept.getVisibility());
        accept.performClick();

        // Both the toast and the hidden button are awaited together because the server reply
        // arrives asynchronously.
        AppTestSupport.waitUntil(() -> "已接受招呼".equals(ShadowToast.getTextOfLatestToast()) && accept.getVisibility() == View.GONE);
        // The greeting unread count comes back as a Long, and it must fall to 0 once the greeting
        // is accepted.
        AppTestSupport.waitUntil(() -> (Long) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetParticipantUnreadCountInvokeItem()).get("GreetingCount") == 0L);
    }

    @Test
    public void reloadingAnEmptyGreetingTabShowsAGreetingSentMeanwhile() throws Exception {
        User me = Friends.signUp(stub, "我");
        // Opened before any greeting exists, so the tab settles on the empty-list text "暂无数据".
        final MessageCenterActivity activity = messageCenter(MessageCenterFragment.NOTICE_TYPE);
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.frameLayout), "暂无数据"));
        Friends.signUp(stub, "张三");
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GreetingInvokeItem(me.getId())).code);
        AppTestSupport.signIn(me.getPhoneNumber());

        // The loadFail view reloads the tab, which must now find the greeting sent after the first
        // load.
        activity.findViewById(R.id.loadFail).performClick();
        Friends.row(activity, R.id.pullToRefreshGreetListView, "张三");
    }
}
