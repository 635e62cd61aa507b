/*
 * Signs up a friend and then a second account, makes them friends, and follows
 * CreatePartyActivity's friend link into InvitationFriendActivity, waiting until the friend's text
 * is listed. One test taps the friend, checks the invitation_count text for one person, and passes
 * the result back so the create screen names the friend. The other types a keyword that matches
 * nobody and checks for the no_search_data text and a list without the friend.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Choosing the friends to invite from the create screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InvitationFriendActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    private String friend;
    private CreatePartyActivity create;
    private ShadowActivity.IntentForResult invite;
    private InvitationFriendActivity activity;

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        // signUp returns the String used to find this user's row. The second account signs up
        // after it and is the one creating the party.
        friend = AppTestSupport.signUp(stub);
        PartyTestSupport.befriend(AppTestSupport.signUp(stub), friend);
        create = Robolectric.buildActivity(CreatePartyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePartyActivity.class)).setup().get();
        create.findViewById(R.id.llSelectFriend).performClick();
        invite = shadowOf(create).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(InvitationFriendActivity.class, invite.intent).setup().get();
        // Setup waits for the friend's text to appear before any test taps the list.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.headListView), friend));
    }

    @Test
    public void aTappedFriendIsCountedAndNamedOnTheCreateScreen() {
        PartyTestSupport.tapText(activity.findViewById(R.id.headListView), friend);
        // The count label must match invilation_count formatted with 1.
        assertEquals(activity.getString(R.string.invilation_count, 1),
                ((TextView) activity.findViewById(R.id.invitationCount)).getText().toString());
        activity.getRightViewIcon().performClick();

        shadowOf(create).receiveResult(invite.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals(friend, ((TextView) create.findViewById(R.id.tvShowAllFriend)).getText().toString());
    }

    @Test
    public void aNameMatchingNoFriendSaysSo() {
        ((EditText) activity.findViewById(R.id.etKeyword)).setText("无此人");
        // Idling runs the main-thread work queued by the keyword change before the label is read.
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.no_search_data),
                ((TextView) activity.findViewById(R.id.invitationCount)).getText().toString());
        assertEquals(false, AppTestSupport.showsText(activity.findViewById(R.id.headListView), friend));
    }
}
