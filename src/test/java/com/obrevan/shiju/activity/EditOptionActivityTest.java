/*
 * Opens CreatePartyActivity, follows its poll link into EditOptionActivity, and writes option rows
 * through EditContentActivity, passing each result back by hand. One test writes three options and
 * checks that the subject and all three options reach the create screen. The other checks that
 * saving with a single option shows the min_option toast and keeps the editor open. The poll
 * subject is filled in during setup, so both tests start with it set.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.PartyTestSupport;
import com.obrevan.shiju.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Editing a party's poll from the create screen. */
@RunWith(RobolectricTestRunner.class)
public class EditOptionActivityTest {
    /**
     * The create screen, the intent it started and the option editor are kept so a test can return
     * the editor's result to the create screen.
     */
    private CreatePartyActivity create;
    private ShadowActivity.IntentForResult edit;
    private EditOptionActivity activity;

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        create = Robolectric.buildActivity(CreatePartyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreatePartyActivity.class)).setup().get();
        // The extra options are opened before the poll row is clicked.
        create.findViewById(R.id.llOpenMore).performClick();
        create.findViewById(R.id.llSelectOption).performClick();
        edit = shadowOf(create).getNextStartedActivityForResult();
        activity = Robolectric.buildActivity(EditOptionActivity.class, edit.intent).setup().get();
        ((EditText) activity.findViewById(R.id.etOptionSubject)).setText("去哪");
    }

    /** Taps the row's text, writes the option in the editor it opens and brings it back. */
    private void writeOption(String label, String text) {
        // Each call handles one row: it starts that row's editor, fills it in, saves it, and
        // passes the result back to the option screen.
        PartyTestSupport.tapText(activity.findViewById(R.id.lv_option_list), label);
        ShadowActivity.IntentForResult content = shadowOf(activity).getNextStartedActivityForResult();
        EditContentActivity editor = Robolectric.buildActivity(EditContentActivity.class, content.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etSignature)).setText(text);
        editor.getRightViewIcon().performClick();
        shadowOf(activity).receiveResult(content.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Idling runs the main-thread work queued by the result before the next tap.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void threeWrittenOptionsShowOnTheCreateScreen() {
        // The two adds come before any writing, so the three writeOption calls have rows to tap.
        activity.findViewById(R.id.btnAdd).performClick();
        activity.findViewById(R.id.btnAdd).performClick();
        ShadowLooper.idleMainLooper();
        writeOption("", "公园");
        writeOption("", "海边");
        writeOption("", "山上");
        activity.getRightViewIcon().performClick();

        // The option screen's result is handed to the create screen, which shows the subject and
        // one child view per option.
        shadowOf(create).receiveResult(edit.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        assertEquals("去哪", ((TextView) create.findViewById(R.id.tvOptionSubject)).getText().toString());
        assertEquals(true, AppTestSupport.showsText(create.findViewById(R.id.llOption), "海边"));
        assertEquals(3, ((android.view.ViewGroup) create.findViewById(R.id.llOption)).getChildCount());
    }

    @Test
    public void fewerThanThreeOptionsAreRefused() {
        writeOption("", "公园");
        activity.getRightViewIcon().performClick();
        // With one option written, saving is refused with the min_option text and the screen stays
        // open.
        assertEquals(activity.getString(R.string.min_option), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
