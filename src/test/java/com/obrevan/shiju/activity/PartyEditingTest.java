/*
 * Drives editing and comment paging through the app's screens. The first test opens the creator's
 * party details, reaches EditPartyActivity through the right-icon popup, and changes the title and
 * time. It saves by skipping the dialog, checks the server's copy, then hands the editor's result
 * back to the details screen so that it reloads. The second test seeds 25 comments and checks that
 * the list pages 20 and then 25, and that pulling down reloads the first page with the newest
 * comment on top.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.Guid;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.httpInvokeItem.CreateCommentInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetPartyDetailsInvoteItem;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Editing a party and paging the comment list, through the
 * app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyEditingTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
    }

    /**
     * Posts as whoever is signed in through the API and requires the success code 0.
     */
    private static void postComment(Guid partyId, String text) {
        PartyComment comment = new PartyComment();
        comment.setUserId(PreferencesUtils.getUserId());
        comment.setText(text);
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreateCommentInvokeItem(partyId, comment)).code);
    }

    @Test
    public void anEditedTitleAndTimeShowInTheReloadedDetailsAndThePollStays() throws Exception {
        long begin = System.currentTimeMillis() + 86400000L;
        // Creates the party with two poll choices; the poll title createParty gives it is later
        // expected to be 去哪.
        Guid partyId = PartyTestSupport.createParty("爬山", begin, "香山", "八达岭");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PartyDetailsActivity.class)
                .putExtra("partyId", partyId).putExtra("userId", PreferencesUtils.getUserId());
        final PartyDetailsActivity details = Robolectric.buildActivity(PartyDetailsActivity.class, open).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(details.findViewById(R.id.scrollView), "爬山"));
        // The right icon shows because the signed-in user created the party.
        assertEquals(View.VISIBLE, details.getRightViewIcon().getVisibility());

        details.getRightViewIcon().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.createParty).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        final EditPartyActivity editor = Robolectric.buildActivity(EditPartyActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("登山");
        editor.findViewById(R.id.rlSelectTime).performClick();
        long later = begin + 3600000L;
        // Answers the time picker with a start one hour later and a two-hour span.
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", later).putExtra("endDate", later + 7200000L));
        editor.getRightViewIcon().performClick();
        // Saving opens a dialog; tvSkip passes it, and the editor finishing marks the end of the
        // save.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSkip).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        Party party = (Party) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetPartyDetailsInvoteItem(partyId)).get("object");
        // The server returns the start in UTC, so it is turned into local time and compared in
        // whole minutes.
        assertEquals(later / 60000, DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime()).getTimeInMillis() / 60000);
        assertEquals("去哪", party.getVoteTitle());
        // Editing the title and time must leave the poll's title and choices as they were.
        assertEquals(Arrays.asList("香山", "八达岭"), party.getVoteChoicesJson());

        // Hands the editor's result code and intent to the details screen, as Android would when
        // the editor finishes, which triggers the reload.
        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(details.findViewById(R.id.scrollView), "登山"));
    }

    @Test
    public void pullingTheCommentListUpLoadsTheNextPageAndDownReloadsTheFirst() throws Exception {
        Guid partyId = PartyTestSupport.createParty("读书会", System.currentTimeMillis() + 86400000L);
        // 25 comments fill one page of 20 and leave 5 for a second page.
        for (int i = 0; i < 25; i++) {
            postComment(partyId, "评论" + i);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("partyId", partyId);
        Activity activity = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView);
        final ListView list = pull.getRefreshableView();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 20);
        // Pulling up at the end of the list loads the next page and appends it, giving 25.
        AppTestSupport.pullUpAtEnd(pull);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 25);

        postComment(partyId, "新评论");
        AppTestSupport.pullDownAtStart(pull);
        // Pulling down replaces the list with the first page again, 20 items, and the comment just
        // added is first.
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 20);
        assertEquals("新评论", ((PartyComment) list.getAdapter().getItem(0)).getText());
    }
}
