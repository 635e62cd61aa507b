/*
 * Signs up, opens the home screen's me tab and follows its feedback link into FeedbackActivity.
 * The test checks when the commit button is enabled, what the remaining-count label shows, and
 * that the text is sent. It waits for the activity to finish before checking the success toast.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Sending feedback from the "me" tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
    }

    @Test
    public void writtenFeedbackIsSentAndTheScreenCloses() throws Exception {
        MainActivity main = AppTestSupport.openHome();
        main.findViewById(R.id.tabMe).performClick();
        main.findViewById(R.id.tvFeedback).performClick();
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        EditText text = (EditText) activity.findViewById(R.id.etFeedBackContent);
        // Whitespace alone leaves the button disabled, so blank text does not count as content.
        text.setText("   ");
        assertFalse(activity.findViewById(R.id.btnCommit).isEnabled());
        // Text with spaces around it enables the button, and the remaining-count label reads 24
        // once it is set.
        text.setText(" 希望能加提醒 ");
        assertEquals("24", ((TextView) activity.findViewById(R.id.tvReminedCount)).getText().toString());
        assertTrue(activity.findViewById(R.id.btnCommit).isEnabled());
        activity.findViewById(R.id.btnCommit).performClick();
        // The test polls for the activity to finish, then reads the toast shown for the completed
        // send.
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals(activity.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
    }
}
