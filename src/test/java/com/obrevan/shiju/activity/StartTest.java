package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    /** Where the splash screen goes after its 3 seconds. */
    private static Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideOnceThenLogin() {
        Intent guide = afterSplash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void signedInStartSignsInAgainAndShowsTheTabs() throws Exception {
        PreferencesUtils.setFirst();
        AppTestSupport.signUp(stub);
        // A token the server no longer knows: the home screen must sign in again before using it.
        PreferencesUtils.setAccessToken("stale");
        Intent main = afterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        AppTestSupport.waitUntil(() -> !"stale".equals(PreferencesUtils.getAccessToken()) && shown(activity, R.id.tvMenu));
        activity.findViewById(R.id.tabEvent).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.ivSearch));
        assertFalse(shown(activity, R.id.tvMenu));
        activity.findViewById(R.id.tabFriend).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.ivAddFriend));
        activity.findViewById(R.id.tabMe).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meLayout).getVisibility());
        assertFalse(shown(activity, R.id.ivAddFriend));
        // The old token was never sent: no forced sign-out.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Whether the tab's page (a view of its own) is on screen. */
    private static boolean shown(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
