/*
 * Checks that the message center opens on the tab named in its intent, puts a dot on tabs with
 * unread items, and marks the tab it shows as read. The test signs up two users and has the second
 * create a party inviting the first. It then signs the invitee back in and drives the activity
 * first through setup and then through newIntent. messageCenter builds each launching intent
 * through UiHelper, as the app itself would. Preferences are reset before every test so that
 * sign-ins from earlier tests do not carry over.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.CreatePartyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetParticipantUnreadCountInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.UiHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    /**
     * Calls UiHelper.showMessageCenter on the application and takes back the intent it started
     * instead of running it, so the test can pass it to buildActivity or newIntent; type picks the
     * tab, and the assertions below expect 2 to show the greeting list and 0 the invitations.
     */
    private static Intent messageCenter(int type) {
        UiHelper.showMessageCenter(RuntimeEnvironment.getApplication(), type, new Bundle());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void opensOnTheGivenTabWithDotsForUnreadTabsAndMarksTheOpenedTabRead() throws Exception {
        // The first account signed up is the invitee, and its User is read from preferences before
        // the second sign-up makes the host the signed-in user who creates the party.
        String invitee = AppTestSupport.signUp(stub);
        User user = PreferencesUtils.getUser();
        AppTestSupport.signUp(stub);
        CreateParty party = new CreateParty();
        party.setTitle("周末爬山");
        party.setKind("4");
        // The party starts one day ahead (86400000 ms) and ends 25 hours ahead (90000000 ms), so
        // it lies in the future.
        party.setBeginTime(System.currentTimeMillis() + 86400000L);
        party.setEndTime(System.currentTimeMillis() + 90000000L);
        party.setParticipants(Arrays.asList(user));
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreatePartyInvokeItem(party)).code);
        AppTestSupport.signIn(invitee);

        ActivityController<MessageCenterActivity> controller = Robolectric.buildActivity(MessageCenterActivity.class,
                messageCenter(2)).setup();
        final MessageCenterActivity activity = controller.get();
        // When the screen opens on tab 2, the invitation tab's dot must show for the unread
        // invitation while the greeting list is the visible one.
        AppTestSupport.waitUntil(() -> activity.findViewById(R.id.invitationDot).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pullToRefreshGreetListView).getVisibility());

        // newIntent reuses the same activity instance; switching to tab 0 must list the party,
        // hide the dot and leave the server's EnrolledCount at 0.
        controller.newIntent(messageCenter(0));
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.frameLayout), "周末爬山"));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.invitationDot).getVisibility());
        assertEquals(0L, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetParticipantUnreadCountInvokeItem()).get("EnrolledCount"));
    }
}
