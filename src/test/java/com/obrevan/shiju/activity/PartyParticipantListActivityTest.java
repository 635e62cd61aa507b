/*
 * Checks who PartyParticipantListActivity lists and under which tab, depending on who views it.
 * init signs up three accounts, has the last one (the host) create a party inviting the first,
 * then has the first accept and the second apply, each while signed in. openAs signs in the chosen
 * account, opens the party details, taps the participant photos and runs the list screen from the
 * intent that tap started. It returns once the joined guest is listed.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.content.Intent;
import android.view.View;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.PartyApplyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.UpdateParticipantInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

/** Who takes part in a party: one guest joined on invitation, another applied. */
@RunWith(RobolectricTestRunner.class)
public class PartyParticipantListActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    /**
     * Each String is what signUp returned for that account, passed to signIn and expected as the
     * text shown in list rows.
     */
    private String host;
    private Guid hostId;
    private String joined;
    private String applied;
    private Guid party;

    /**
     * The order of sign-ups matters: joinedUser is read before the next sign-up, and the host
     * comes last so that createParty runs as the host.
     */
    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        joined = AppTestSupport.signUp(stub);
        User joinedUser = PreferencesUtils.getUser();
        applied = AppTestSupport.signUp(stub);
        host = AppTestSupport.signUp(stub);
        hostId = PreferencesUtils.getUserId();
        long begin = System.currentTimeMillis() + 86400000L;
        party = PartyTestSupport.createParty("合唱", begin, Collections.singletonList(joinedUser));
        AppTestSupport.signIn(joined);
        // The invited guest accepts by updating its own participation over a two-hour window; 0 is
        // the success code.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new UpdateParticipantInvokeItem(party, joinedUser.getId(), 1, begin, begin + 7200000L, false)).code);
        AppTestSupport.signIn(applied);
        // The second guest was not invited, so it applies for the same window instead.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new PartyApplyInvokeItem(party, begin, begin + 7200000L)).code);
    }

    /** Opens the list from the party's details, as the one signed in in the phone. */
    private PartyParticipantListActivity openAs(String phone) throws Exception {
        // Signing in first makes the details and the list load as this account sees them.
        AppTestSupport.signIn(phone);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PartyDetailsActivity.class)
                .putExtra("partyId", party).putExtra("userId", hostId);
        final PartyDetailsActivity details = Robolectric.buildActivity(PartyDetailsActivity.class, intent).setup().get();
        AppTestSupport.waitUntil(() -> details.findViewById(R.id.participatePhotoLayout).isShown());
        // Waits past the 300 ms double-tap window before tapping, as tap does in
        // PartyDetailsActivityTest.
        Thread.sleep(310);
        details.findViewById(R.id.participatePhotoLayout).performClick();
        final PartyParticipantListActivity list = Robolectric.buildActivity(PartyParticipantListActivity.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        // Returns only once the joined guest shows, so callers see the loaded list.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(list.findViewById(R.id.pullToRefreshListView), joined));
        return list;
    }

    @Test
    public void theCreatorSeesTheJoinedAndTheApplicantsUnderTheirTabs() throws Exception {
        PartyParticipantListActivity list = openAs(host);
        View rows = list.findViewById(R.id.pullToRefreshListView);
        // The list first shows the joined tab, so the applicant is absent.
        assertFalse(AppTestSupport.showsText(rows, applied));

        list.findViewById(R.id.applyLayout).performClick();
        // Running the main looper applies the tab switch; afterwards the applicant is listed and
        // the joined guest is not.
        ShadowLooper.idleMainLooper();
        assertEquals(true, AppTestSupport.showsText(rows, applied));
        assertFalse(AppTestSupport.showsText(rows, joined));
    }

    @Test
    public void aGuestSeesOnlyTheJoined() throws Exception {
        PartyParticipantListActivity list = openAs(applied);
        // For a guest the tab bar is gone and the applicant is not shown.
        assertEquals(View.GONE, list.findViewById(R.id.topLayout).getVisibility());
        assertFalse(AppTestSupport.showsText(list.findViewById(R.id.pullToRefreshListView), applied));
    }
}
