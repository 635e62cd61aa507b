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
import com.obrevan.shiju.entity.CreateParty;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.entity.PartyComment;
import com.obrevan.shiju.httpInvokeItem.CreateCommentInvokeItem;
import com.obrevan.shiju.httpInvokeItem.CreatePartyInvokeItem;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyListInvoteItem;
import com.obrevan.shiju.httpInvokeItem.GetPartyDetailsInvoteItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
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
import java.util.List;

/**
 * Editing a party and paging the comment list, through the
 * app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyJobsTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
    }

    @SuppressWarnings("unchecked")
    private Guid createParty(String title) {
        CreateParty create = new CreateParty();
        create.setTitle(title);
        create.setKind("1");
        long begin = System.currentTimeMillis() + 86400000L;
        create.setBeginTime(begin);
        create.setEndTime(begin + 7200000L);
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreatePartyInvokeItem(create)).code);
        HttpInvokeWrapper.Result axis = AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GetParticpantPartyListInvoteItem(begin, false, 0));
        return ((List<Party>) axis.get("object_list")).get(0).getId();
    }

    @Test
    public void anEditedTitleAndTimeShowInTheReloadedDetailsAndThePollStays() throws Exception {
        long begin = System.currentTimeMillis() + 86400000L;
        Guid partyId = PartyTestSupport.createParty("爬山", begin, "香山", "八达岭");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PartyDetailsActivity.class)
                .putExtra("partyId", partyId).putExtra("userId", PreferencesUtils.getUserId());
        final PartyDetailsActivity details = Robolectric.buildActivity(PartyDetailsActivity.class, open).setup().get();
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(details.findViewById(R.id.scrollView), "爬山"));
        assertEquals(View.VISIBLE, details.getRightViewIcon().getVisibility());

        details.getRightViewIcon().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.createParty).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        final EditPartyActivity editor = Robolectric.buildActivity(EditPartyActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("登山");
        editor.findViewById(R.id.rlSelectTime).performClick();
        long later = begin + 3600000L;
        shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", later).putExtra("endDate", later + 7200000L));
        editor.getRightViewIcon().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSkip).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        Party party = (Party) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetPartyDetailsInvoteItem(partyId)).get("object");
        assertEquals(later / 60000, DateTimeUtility.convertUtcDateToLocalCalendar(party.getBeginTime()).getTimeInMillis() / 60000);
        assertEquals("去哪", party.getVoteTitle());
        assertEquals(Arrays.asList("香山", "八达岭"), party.getVoteChoicesJson());

        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(details.findViewById(R.id.scrollView), "登山"));
    }

    @Test
    public void pullingTheCommentListLoadsTheNextPage() throws Exception {
        Guid partyId = createParty("读书会");
        for (int i = 0; i < 25; i++) {
            PartyComment comment = new PartyComment();
            comment.setUserId(PreferencesUtils.getUserId());
            comment.setText("评论" + i);
            assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new CreateCommentInvokeItem(partyId, comment)).code);
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class).putExtra("partyId", partyId);
        Activity activity = Robolectric.buildActivity(CommentListActivity.class, open).setup().get();
        final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView);
        final ListView list = pull.getRefreshableView();
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 20);
        AppTestSupport.pullUpAtEnd(pull);
        AppTestSupport.waitUntil(() -> list.getAdapter().getCount() == 25);
    }
}
