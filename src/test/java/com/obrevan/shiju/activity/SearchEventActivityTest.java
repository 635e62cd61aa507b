/*
 * Checks that SearchEventActivity lists parties by the day picked in its calendar. One user
 * creates a party two days ahead, and a second user signs up and is befriended to the creator. The
 * list must first show the no-data message without the party. Tapping the party's day must then
 * fill the list and hide the calendar, and clicking a row must open PartyDetailsActivity.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Browsing the parties one can see by day, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SearchEventActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    @Test
    public void aDayPickedInTheCalendarListsItsPartiesThatOpenTheirDetails() throws Exception {
        String creator = AppTestSupport.signUp(stub);
        // Two days of 86,400,000 ms each put begin 48 hours from now.
        long begin = System.currentTimeMillis() + 2 * 86400000L;
        PartyTestSupport.createParty("观影", begin);
        PartyTestSupport.befriend(AppTestSupport.signUp(stub), creator);

        final SearchEventActivity activity = Robolectric.buildActivity(SearchEventActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView)).getRefreshableView();
        // The first load must end in the no-data message, and the party must not yet be listed.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(activity.findViewById(R.id.loadLayout), activity.getString(R.string.no_data)));
        assertEquals(false, AppTestSupport.showsText(list, "观影"));

        activity.findViewById(R.id.showCalendar).performClick();
        // Idles a second so the calendar finishes opening before a day is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        PartyTestSupport.tapDay(activity.findViewById(R.id.calendarView), begin);
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(list, "观影"));
        // Idles again so the calendar's closing has run before its visibility is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.calendarView).getVisibility());
        // Index getHeaderViewsCount skips the header rows, so this is the first party row.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        assertEquals(PartyDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
