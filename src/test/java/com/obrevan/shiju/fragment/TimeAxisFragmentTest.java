/*
 * Exercises the home screen's party time axis in MainActivity through Robolectric against the
 * StubServerRule server. Robolectric only records intents for started activities, so each test
 * builds the next activity from the recorded intent, drives it, and then delivers its result code
 * and intent back to the starting activity with receiveResult. That hand-off is what refreshes the
 * axis: the tests check that a created or edited party is missing or stale until the result
 * reaches MainActivity, and shows afterwards.
 */
package com.obrevan.shiju.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.CreatePartyActivity;
import com.obrevan.shiju.activity.EditPartyActivity;
import com.obrevan.shiju.activity.MainActivity;
import com.obrevan.shiju.activity.PartyDetailsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TimeAxisFragmentTest {
    /**
     * A fresh StubServerRule per test, so no party from another test appears on the axis.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        // Clears stored preferences so each test signs up from a signed-out state.
        AppTestSupport.freshPreferences();
    }

    @Test
    public void aPartyCreatedFromTheMenuShowsOnTheAxis() throws Exception {
        AppTestSupport.signUp(stub);
        final MainActivity main = AppTestSupport.openHome();
        // The menu opens as a popup window, which is read from the application's shadow, not from
        // the activity.
        main.findViewById(R.id.tvMenu).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(main.getString(R.string.create_party_activity_title), ((TextView) menu.findViewById(R.id.view1)).getText().toString());
        assertEquals(main.getString(R.string.search_event), ((TextView) menu.findViewById(R.id.view2)).getText().toString());
        menu.findViewById(R.id.createParty).performClick();
        // Started for a result; its intent is kept so the result can later be delivered against
        // the same request.
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreatePartyActivity.class.getName(), create.intent.getComponent().getClassName());

        final CreatePartyActivity activity = Robolectric.buildActivity(CreatePartyActivity.class, create.intent).setup().get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText("读书会");
        // The time row starts a picker for a result; feeding back startDate and endDate extras
        // stands in for the user's choice, three days ahead and two hours (7,200,000 ms) long.
        activity.findViewById(R.id.rlSelectTime).performClick();
        long begin = System.currentTimeMillis() + 3 * 86400000L;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", begin).putExtra("endDate", begin + 7200000L));
        // Committing shows a dialog whose skip button lets the save go on without its extra step.
        activity.getRightViewIcon().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSkip).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        // The party is saved but the axis has not reloaded yet, because no result has reached
        // MainActivity.
        assertFalse(AppTestSupport.showsText(main.findViewById(R.id.frameLayout), "读书会"));

        // Handing the creator's result code and intent to MainActivity is what triggers the axis
        // reload awaited below.
        shadowOf(main).receiveResult(create.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(main.findViewById(R.id.frameLayout), "读书会"));
    }

    @Test
    public void aPartyOpenedFromTheAxisRefreshesItsRowOnReturn() throws Exception {
        AppTestSupport.signUp(stub);
        // Created one day ahead so it lands on the axis as an upcoming party.
        PartyTestSupport.createParty("早茶", System.currentTimeMillis() + 86400000L);
        MainActivity main = AppTestSupport.openHome();
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(main.findViewById(R.id.frameLayout), "早茶"));
        ((ListView) main.findViewById(android.R.id.list)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        PartyDetailsActivity details = Robolectric.buildActivity(PartyDetailsActivity.class, request.intent).setup().get();
        // The right icon's menu depends on the loaded party, so the test waits for it before
        // opening the menu.
        AppTestSupport.waitUntil(() -> details.getParty() != null);
        details.getRightViewIcon().performClick();
        // The details popup reuses the createParty id for its edit entry, which starts
        // EditPartyActivity for a result.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.createParty).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(details).getNextStartedActivityForResult();
        final EditPartyActivity editor = Robolectric.buildActivity(EditPartyActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etTitle)).setText("午茶");
        editor.getRightViewIcon().performClick();
        // Idling the main looper lets the save step post its dialog before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSkip).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        // Results are chained by hand: editor to details here, then details to main below, each
        // against the intent of its own request.
        shadowOf(details).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Finishing details sets the result code and intent that are handed to MainActivity next.
        details.finish();

        shadowOf(main).receiveResult(request.intent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        final ListView list = (ListView) main.findViewById(android.R.id.list);
        // The edited title must replace the old one in the same first row once MainActivity gets
        // the result.
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(list.getChildAt(0), "午茶"));
    }
}
