/*
 * Tests the event tab: a party made by one user shows in a friend's feed, opens its details for
 * that creator, and the search icon opens event search. The creator signs up and creates a party,
 * a second user signs up and befriends the creator, and the home screen is then opened on the
 * event tab, whose list is polled until the party appears.
 */
package com.obrevan.shiju.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.MainActivity;
import com.obrevan.shiju.activity.PartyDetailsActivity;
import com.obrevan.shiju.activity.SearchEventActivity;
import com.obrevan.shiju.utils.PreferencesUtils;

import android.common.Guid;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The friends' event feed (the second home tab) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EventFragmentTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    @Test
    public void aFriendsPartyShowsInTheFeedAndOpensItsDetails() throws Exception {
        String creator = AppTestSupport.signUp(stub);
        // Read right after the creator's sign-up, before the second sign-up.
        Guid creatorId = PreferencesUtils.getUserId();
        PartyTestSupport.createParty("烧烤", System.currentTimeMillis() + 86400000L);
        // The second user befriends the creator by the phone number the first sign-up returned.
        PartyTestSupport.befriend(AppTestSupport.signUp(stub), creator);

        final MainActivity main = AppTestSupport.openHome();
        main.findViewById(R.id.tabEvent).performClick();
        ShadowLooper.idleMainLooper();
        // The feed's root is the search icon's grandparent, so the list lookup stays within the
        // event tab.
        View feed = (View) main.findViewById(R.id.ivSearch).getParent().getParent();
        final ListView list = ((PullToRefreshListView) feed.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(list, "烧烤"));
        // The first row after the list's header views is the party; clicking it starts
        // PartyDetailsActivity.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(PartyDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details intent carries the party creator's id, not the viewer's.
        assertEquals(creatorId, details.getSerializableExtra("userId"));

        feed.findViewById(R.id.ivSearch).performClick();
        assertEquals(SearchEventActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
