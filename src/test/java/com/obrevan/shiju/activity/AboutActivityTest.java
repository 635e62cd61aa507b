/*
 * Signs up a user, opens the about screen from the home screen's "me" tab and checks that its
 * customer service number shows once fetched and equals the number kept in preferences. It then
 * checks that tapping the phone row starts a dial intent for that number and tapping the email row
 * starts a mailto intent for the shown address.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about screen from the "me" tab: customer service, fetched once and then kept. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
    }

    @Test
    public void customerServiceIsFetchedKeptAndDialled() throws Exception {
        MainActivity main = AppTestSupport.openHome();
        main.findViewById(R.id.tabMe).performClick();
        main.findViewById(R.id.tvAbout).performClick();
        // Robolectric only records the activity that a click starts, so the intent recorded when
        // tvAbout was clicked is taken and built into a live AboutActivity here.
        final AboutActivity activity = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final TextView phone = (TextView) activity.findViewById(R.id.tvPhoneNumber);
        // The number comes back from the server after the screen opens, so the test waits for a
        // non-empty label before comparing.
        AppTestSupport.waitUntil(() -> phone.getText().length() > 0);
        assertEquals(phone.getText().toString(), PreferencesUtils.getVersions().getCustomerTelNumber());

        activity.findViewById(R.id.callPhoneLayout).performClick();
        // Each getNextStartedActivity call takes one recorded intent off the queue, so the dial
        // intent has to be read before the email row is clicked.
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + phone.getText(), dial.getData().toString());
        activity.findViewById(R.id.sentEmailLayout).performClick();
        TextView email = (TextView) activity.findViewById(R.id.tvEmail);
        assertEquals("mailto:" + email.getText(), shadowOf(activity).getNextStartedActivity().getData().toString());
    }
}
