package com.obrevan.shiju;

import static org.junit.Assert.assertEquals;

import android.common.Guid;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.DateEntity;
import com.obrevan.shiju.entity.FriendRequest;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.CreatePartyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetAllFriendRequestInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.UpdateFriendRequestStatueInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;

import java.util.Calendar;
import java.util.List;

/** Parties and friendships on the stand-in server, made the way the app's own requests make them. */
public final class PartyTestSupport {

    /** A friend-visible two-hour party of the signed-in user from begin, with the poll options given. */
    public static Guid createParty(String title, long begin, String... options) {
        // Without invitees the participant list is set to null.
        return createParty(title, begin, null, options);
    }

    /** The same, inviting the given users. */
    public static Guid createParty(String title, long begin, List<User> invited, String... options) {
        CreateParty create = new CreateParty();
        create.setParticipants(invited);
        create.setTitle(title);
        create.setKind("1");
        create.setBeginTime(begin);
        // 7200000 ms = 2 × 3600 × 1000, two hours after begin.
        create.setEndTime(begin + 7200000L);
        create.setDirectFriendVisible(true);
        // With no options, no poll title or choices are set, so the party has no vote.
        if (options.length > 0) {
            create.setVoteTitle("去哪");
            create.setVoteChoicesJson(options);
        }
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreatePartyInvokeItem(create)).code);
        // The reply's id isn't read; the party is found again by title. Titles a test creates from
        // the same begin should therefore differ.
        return createdParty(title, begin);
    }

    /** The id of the signed-in user's party of that title that begins at begin or later. */
    @SuppressWarnings("unchecked")
    public static Guid createdParty(String title, long begin) {
        List<Party> parties = (List<Party>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetParticpantPartyListInvoteItem(begin, false, 0)).get("object_list");
        // The first party with a matching title wins; with duplicates that is whichever the server
        // lists first.
        for (Party party : parties) {
            if (party.getTitle().equals(title)) {
                return party.getId();
            }
        }
        throw new AssertionError("no party " + title);
    }

    /** Taps the day of time in a CalendarView's month grid, turning to the next month when it is not shown. */
    public static void tapDay(View calendar, long time) {
        // Cells match by year and day of year in the default time zone, so the time of day doesn't
        // matter.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        // Two passes at most: the shown month, then one tap to the next month. A day further out
        // fails.
        for (int turn = 0; turn < 2; turn++) {
            GridView grid = (GridView) calendar.findViewById(R.id.gridView);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Calendar cell = ((DateEntity) grid.getAdapter().getItem(i)).getDate();
                if (cell.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                    // Children exist only for laid-out cells, hence the shift by the first visible
                    // position. A cell with no child gets a fresh view from the adapter, which
                    // takes the click.
                    View child = grid.getChildAt(i - grid.getFirstVisiblePosition());
                    (child != null ? child : grid.getAdapter().getView(i, null, grid)).performClick();
                    return;
                }
            }
            // The grid is looked up again on the next pass, after the turn.
            calendar.findViewById(R.id.ivNext).performClick();
        }
        throw new AssertionError("day not in the calendar");
    }

    /** Clicks the nearest clickable view around the shown text under root, as a finger on the text would. */
    public static void tapText(View root, String text) {
        View view = findText(root, text);
        if (view == null) {
            throw new AssertionError("no " + text);
        }
        // Climbs to the first ancestor with a click listener, the view that a finger on the text
        // would hit.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View findText(View view, String text) {
        // Only shown TextViews with exactly the text match; the first in depth-first child order
        // wins.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user of phone asks the user of friendPhone, who accepts; phone is signed in again at the end. */
    public static void befriend(String phone, String friendPhone) {
        // Only the signed-in user's id is stored, so each account is signed in once to read its
        // id.
        AppTestSupport.signIn(friendPhone);
        Guid friendId = PreferencesUtils.getUserId();
        AppTestSupport.signIn(phone);
        Guid userId = PreferencesUtils.getUserId();
        // The request goes out as phone, with an empty greeting.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GetAllFriendRequestInvokeItem(friendId, "")).code);
        // The accept goes out from friendPhone's session, with the requester's id first.
        AppTestSupport.signIn(friendPhone);
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new UpdateFriendRequestStatueInvokeItem(userId, friendId, FriendRequest.ACCEPT_TYPE)).code);
        AppTestSupport.signIn(phone);
    }
}
