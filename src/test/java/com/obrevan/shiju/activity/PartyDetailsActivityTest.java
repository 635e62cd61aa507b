/*
 * Drives PartyDetailsActivity against the server run by StubServerRule. init signs up the guest
 * and then the host, makes them friends and leaves the host signed in. open creates the party as
 * the host, switches to the guest, launches the screen and waits until the title shows. openJoined
 * also records the guest as a participant through the API and relaunches the screen so that it
 * loads the joined state. Tests press views through tap, which waits out the double-tap window,
 * then wait on the screen and check the server's copy through serverParty.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.Guid;
import android.common.http.HttpEngine;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetPartyDetailsInvoteItem;
import com.obrevan.shiju.httpInvokeItem.UpdateParticipantInvokeItem;
import com.obrevan.shiju.utils.CalendarUtils;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** A friend's party seen by a guest: details, joining, own time, likes, the poll and sharing. */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailsActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * The string signUp returned for the guest; signIn accepts it to switch back to this account.
     */
    private String guest;
    private User guestUser;
    /**
     * The host's string from signUp; the details view is expected to show it.
     */
    private String host;
    /**
     * Sent as the "userId" extra beside the party id when the details are opened.
     */
    private Guid hostId;
    /**
     * One day ahead, fixed once per test instance so expected times can be compared against it.
     */
    private final long begin = System.currentTimeMillis() + 86400000L;
    /**
     * Set by open and replaced by openJoined when it relaunches the screen.
     */
    private PartyDetailsActivity activity;

    /**
     * Order matters: guestUser is read between the two sign-ups, and the host stays signed in so
     * that open's createParty runs as the host.
     */
    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        guest = AppTestSupport.signUp(stub);
        guestUser = PreferencesUtils.getUser();
        host = AppTestSupport.signUp(stub);
        hostId = PreferencesUtils.getUserId();
        PartyTestSupport.befriend(guest, host);
        AppTestSupport.signIn(host);
    }

    /** The host's party, with the guest invited or not; the guest then opens it from a list. */
    private Guid open(boolean invited) throws Exception {
        // Creates the party with a poll of three choices; a null invitee list leaves the guest
        // uninvited.
        Guid party = PartyTestSupport.createParty("郊游", begin, invited ? Collections.singletonList(guestUser) : null,
                "公园", "海边", "山上");
        AppTestSupport.signIn(guest);
        // The screen needs both extras, the party's Guid and the host's id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyDetailsActivity.class)
                .putExtra("partyId", party).putExtra("userId", hostId);
        activity = Robolectric.buildActivity(PartyDetailsActivity.class, intent).setup().get();
        // Waits for the asynchronous load to put the title into the scroll view before any test
        // looks at it.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.scrollView), "郊游"));
        return party;
    }

    private Guid openJoined() throws Exception {
        Guid party = open(true);
        // Records the guest's participation directly on the server with a two-hour window starting
        // at begin; 0 is the success code.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new UpdateParticipantInvokeItem(
                party, guestUser.getId(), 1, begin, begin + 7200000L, false)).code);
        // The old screen still shows the un-joined state, so it is finished and a new one is built
        // from the same intent; the cancel_apply label proves it loaded the joined state.
        activity.finish();
        activity = Robolectric.buildActivity(PartyDetailsActivity.class, activity.getIntent()).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.btnCommit), activity.getString(R.string.cancel_apply)));
        return party;
    }

    private Party serverParty(Guid party) {
        // The details call returns the party under the "object" key.
        return (Party) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GetPartyDetailsInvoteItem(party)).get("object");
    }

    /** A second tap within 300 ms counts as a double tap, which the screen drops. */
    private void tap(int id) throws InterruptedException {
        // Sleeping 310 ms puts each tap past the 300 ms window, even right after the previous tap.
        Thread.sleep(310);
        activity.findViewById(id).performClick();
    }

    private void waitForButton(final int text) throws Exception {
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.btnCommit), activity.getString(text)));
    }

    @Test
    public void aGuestSeesThePartyAndAppliesToJoin() throws Exception {
        open(false);
        View details = activity.findViewById(R.id.scrollView);
        assertTrue(AppTestSupport.showsText(details, host));
        assertTrue(AppTestSupport.showsText(details, "海边"));
        // An uninvited guest is offered apply rather than join.
        assertEquals(activity.getString(R.string.apply), ((Button) activity.findViewById(R.id.btnCommit)).getText().toString());

        tap(R.id.btnCommit);
        // After applying, the button reads waiting_processing and stays disabled.
        waitForButton(R.string.waiting_processing);
        assertFalse(activity.findViewById(R.id.btnCommit).isEnabled());
    }

    @Test
    public void aGuestWhoHasNotJoinedMaySetNoTimeAndCastNoVote() throws Exception {
        open(false);
        tap(R.id.frameSettingExpectTime);
        // Without joining, both the time setting and the poll answer with a toast, and no vote
        // dialog opens.
        assertEquals(activity.getString(R.string.no_apply_no_setting), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.chooserView).findViewById(R.id.choose_bar).performClick();
        assertEquals(activity.getString(R.string.no_apply_no_vote), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInvitedGuestJoinsAndThenCancels() throws Exception {
        open(true);
        // An invited guest is offered join; after joining, the participant count reads 1, and
        // cancelling brings back apply and hides the count.
        assertEquals(activity.getString(R.string.join), ((Button) activity.findViewById(R.id.btnCommit)).getText().toString());
        tap(R.id.btnCommit);
        waitForButton(R.string.cancel_apply);
        TextView count = (TextView) activity.findViewById(R.id.tvParticipateCount);
        assertEquals(activity.getString(R.string.participate_count, 1), count.getText().toString());

        tap(R.id.btnCommit);
        waitForButton(R.string.apply);
        assertFalse(count.isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real text widths: each expected time reads on one line
    public void aJoinedGuestSetsTheTimeThatSuitsThem() throws Exception {
        Guid party = openJoined();
        // The expected-time row stays hidden until the guest sets a time.
        assertEquals(View.GONE, activity.findViewById(R.id.expectTimeLayout).getVisibility());
        tap(R.id.frameSettingExpectTime);
        ShadowActivity.IntentForResult setting = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SettingDateActivity.class.getName(), setting.intent.getComponent().getClassName());
        assertEquals(party, setting.intent.getSerializableExtra("partyId"));
        // Compared in whole minutes so that sub-minute differences from the stored time do not
        // fail the test.
        assertEquals(begin / 60000, setting.intent.getLongExtra("startDate", 0) / 60000);

        // Answers the settings screen with a start one hour later and a two-hour span, as
        // SettingDateActivity would.
        long later = begin + 3600000L;
        shadowOf(activity).receiveResult(setting.intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", later).putExtra("endDate", later + 7200000L));
        final View expected = activity.findViewById(R.id.expectTimeLayout);
        AppTestSupport.waitUntil(() -> expected.getVisibility() == View.VISIBLE);
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(later);
        // The row's text ends with the hour and minute of the new start, formatted by
        // CalendarUtils.getHM.
        assertTrue(((TextView) activity.findViewById(R.id.tvExpectStartTime)).getText().toString().endsWith(CalendarUtils.getHM(shown)));
        // Runs pending layout so that getLineCount reflects the measured text.
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((TextView) activity.findViewById(R.id.tvExpectStartTime)).getLineCount());
        assertEquals(1, ((TextView) activity.findViewById(R.id.tvExpectEndTime)).getLineCount());
    }

    @Test
    public void aJoinedGuestVotesAndSeesTheResult() throws Exception {
        Guid party = openJoined();
        View chooser = activity.findViewById(R.id.chooserView);
        ((android.view.ViewGroup) chooser).getChildAt(2).findViewById(R.id.choose_bar).performClick();
        // The confirm dialog names the option picked, and pressing ok sends the vote.
        assertEquals("A", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvOptions)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // Polls the server until it reports this user's vote, then expects one vote on the first
        // option.
        AppTestSupport.waitUntil(() -> serverParty(party).isUserVoted());
        assertEquals(1, serverParty(party).getVoteResult()[0]);
        // Advances the main looper by three seconds so that delayed posts run before the result
        // layout is checked.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.voteResultLayout).getVisibility());
    }

    @Test
    public void aLikeIsCountedAndTakenBack() throws Exception {
        Guid party = open(false);
        final TextView likes = (TextView) activity.findViewById(R.id.tvLikeCount);
        tap(R.id.frameLike);
        // A like turns the label to "x1" and the server's count to 1; a second tap restores the
        // like label and a count of 0.
        AppTestSupport.waitUntil(() -> likes.getText().toString().equals("x1"));
        assertEquals(1, serverParty(party).getLikeCount());

        tap(R.id.frameLike);
        AppTestSupport.waitUntil(() -> likes.getText().toString().equals(activity.getString(R.string.like)));
        assertEquals(0, serverParty(party).getLikeCount());
    }

    @Test
    public void sharingToWeChatNeedsTheAppAndThenCompletes() throws Exception {
        open(false);
        tap(R.id.frameShare);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechat).performClick();
        ShadowLooper.idleMainLooper();
        // Without the system property set, the WeChat choice only toasts please_install_wechat.
        assertEquals(activity.getString(R.string.please_install_wechat), ShadowToast.getTextOfLatestToast());

        // With shiju.wechat.unionid set, sharing to moments toasts share_completed; the finally
        // block clears the property so later tests start without it.
        System.setProperty("shiju.wechat.unionid", "u1");
        try {
            tap(R.id.frameShare);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.wechatmoments).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(activity.getString(R.string.share_completed), ShadowToast.getTextOfLatestToast());
        } finally {
            System.clearProperty("shiju.wechat.unionid");
        }
    }

    @Test
    public void aPullToRefreshThatCannotReachTheServerStopsRefreshing() throws Exception {
        open(false);
        PullToRefreshScrollView scroll = (PullToRefreshScrollView) activity.findViewById(R.id.scrollView);
        // Points the shared engine at port 1 on the loopback address, where the refresh cannot
        // reach a server, then sets the field back to null in finally.
        ShiJuApplicaton.accessTokenEngine = new HttpEngine("http://127.0.0.1:1/ws", "", null);
        try {
            scroll.setRefreshing();
            AppTestSupport.waitUntil(() -> activity.findViewById(R.id.loadFail).getVisibility() == View.VISIBLE);
        } finally {
            ShiJuApplicaton.accessTokenEngine = null;
        }
        // The header that reads 正在刷新… is closed again.
        assertEquals(View.GONE, scroll.getChildAt(0).getVisibility());
    }
}
