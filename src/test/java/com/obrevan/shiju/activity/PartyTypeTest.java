/*
 * Walks CreatePartyActivity through the type picker that opens when the new party is sent. The
 * test signs up, types a title and answers the time picker. It then presses the right icon to get
 * the type dialog and checks the grid's count. It confirms that committing with nothing chosen
 * keeps the dialog open. Finally it picks the third cell and reads the created party back from the
 * server to check its kind.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.Party;
import com.obrevan.shiju.httpInvokeItem.GetParticpantPartyListInvoteItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The party-type picker shown before a new party is sent: the catalogue's titles and the kind sent. */
@RunWith(RobolectricTestRunner.class)
public class PartyTypeTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    @SuppressWarnings("unchecked")
    public void theChosenTypeIsSentAsTheKind() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        // Built without an intent, as opening a blank creation screen.
        final CreatePartyActivity activity = Robolectric.buildActivity(CreatePartyActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText("看电影");
        activity.findViewById(R.id.rlSelectTime).performClick();
        long begin = System.currentTimeMillis() + 86400000L;
        // Answers the time picker with a start one day ahead and a two-hour span; begin is reused
        // below to query the list.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", begin).putExtra("endDate", begin + 7200000L));
        activity.getRightViewIcon().performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.gridView);
        // Running the looper lets the grid's adapter fill before its count of 8 and its children
        // are read.
        ShadowLooper.idleMainLooper();
        assertEquals(8, grid.getAdapter().getCount());

        // Nothing chosen: the dialog stays and asks for a type.
        dialog.findViewById(R.id.btnCommit).performClick();
        assertEquals(activity.getString(R.string.please_type), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The third cell is titled 电影, and picking it must send the kind "3".
        assertEquals("电影", ((TextView) grid.getChildAt(2).findViewById(R.id.tvTitle)).getText().toString());
        grid.getChildAt(2).performClick();
        dialog.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        // Asks for the participant's parties from begin; the new party is the first one returned.
        List<Party> parties = (List<Party>) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(),
                new GetParticpantPartyListInvoteItem(begin, false, 0)).get("object_list");
        assertEquals("3", parties.get(0).getKind());
    }
}
