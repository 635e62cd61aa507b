package com.obrevan.shiju.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.CreatePartyActivity;
import com.obrevan.shiju.activity.MainActivity;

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
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    @Test
    public void aPartyCreatedFromTheMenuShowsOnTheAxis() throws Exception {
        AppTestSupport.signUp(stub);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("auto_login", false);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        main.findViewById(R.id.tvMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.createParty).performClick();
        ShadowActivity.IntentForResult create = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CreatePartyActivity.class.getName(), create.intent.getComponent().getClassName());

        final CreatePartyActivity activity = Robolectric.buildActivity(CreatePartyActivity.class, create.intent).setup().get();
        ((EditText) activity.findViewById(R.id.etTitle)).setText("读书会");
        activity.findViewById(R.id.rlSelectTime).performClick();
        long begin = System.currentTimeMillis() + 3 * 86400000L;
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("startDate", begin).putExtra("endDate", begin + 7200000L));
        activity.getRightViewIcon().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvSkip).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        assertFalse(AppTestSupport.showsText(main.findViewById(R.id.frameLayout), "读书会"));

        shadowOf(main).receiveResult(create.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppTestSupport.waitUntil(() -> AppTestSupport.showsText(main.findViewById(R.id.frameLayout), "读书会"));
    }
}
