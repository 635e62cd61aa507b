/*
 * Drives the app's start-up path under Robolectric: the splash screen, the one-time guide, login
 * and the tabbed home screen, with accounts made on the server that StubServerRule provides. Each
 * test first calls freshPreferences, then stores whatever selects its path, such as the first-run
 * flag through setFirst or a signed-up account. afterSplash builds a splash activity, runs the
 * main looper three seconds ahead and returns the intent the splash started. The test then builds
 * that screen from the returned intent and checks what it shows or starts next.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.httpInvokeItem.GetUserDetailInvokeItem;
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
    /**
     * The rule's server takes the sign-up and sign-in calls; the tests pass it to
     * AppTestSupport.signUp.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    /** Where the splash screen goes after its 3 seconds. */
    private static Intent afterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the main looper three seconds ahead fires the splash screen's delayed step, so
        // the started intent can be read right after.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideOnceThenLogin() {
        // With nothing stored but fresh preferences, the splash leads to the guide.
        Intent guide = afterSplash();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
        GuideActivity activity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
        // The guide's start button must both open login and finish the guide.
        activity.findViewById(R.id.btnStart).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second splash with no reset in between checks that the guide shows only once: this
        // time the splash leads straight to login.
        assertEquals(LoginActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void signedInStartSignsInAgainAndShowsTheTabs() throws Exception {
        // setFirst marks the guide as seen, so together with a signed-up account the splash should
        // lead to MainActivity.
        PreferencesUtils.setFirst();
        AppTestSupport.signUp(stub);
        // A token the server no longer knows: the home screen must sign in again before using it.
        PreferencesUtils.setAccessToken("stale");
        Intent main = afterSplash();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Both conditions must hold: the stale token has been replaced by a new sign-in, and the
        // first tab's menu view is on screen.
        AppTestSupport.waitUntil(() -> !"stale".equals(PreferencesUtils.getAccessToken()) && shown(activity, R.id.tvMenu));
        // Each tab click is followed by idling the main looper so the page swap completes before
        // its views are checked.
        activity.findViewById(R.id.tabEvent).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity, R.id.ivSearch));
        // ivSearch, ivAddFriend and meLayout each belong to one tab, so seeing the new tab's view
        // while the previous tab's view is hidden shows the pages replace each other.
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

    @Test
    public void aSignInAfterAWrongPasswordGivesTheEngineTheNewToken() throws Exception {
        String phone = AppTestSupport.signUp(stub);
        // An empty token and a null engine leave LoginActivity to build the engine itself, which
        // the waitUntil below detects.
        PreferencesUtils.setAccessToken("");
        ShiJuApplicaton.accessTokenEngine = null;
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPassWord)).setText("wrong");
        // The first commit uses the wrong password.
        activity.findViewById(R.id.btnCommit).performClick();
        // The failed sign-in makes the access-token engine (to clear the push id), still without a token.
        AppTestSupport.waitUntil(() -> ShiJuApplicaton.accessTokenEngine != null);
        ((EditText) activity.findViewById(R.id.etPassWord)).setText("secret");
        // The second commit, with the right password, finishes the login screen and opens
        // MainActivity.
        activity.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Code 0 from a user-detail call through the application's engine shows the engine now
        // uses the token from the second sign-in rather than staying without one.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GetUserDetailInvokeItem()).code);
    }

    /** Whether the tab's page (a view of its own) is on screen. */
    private static boolean shown(MainActivity activity, int id) {
        // findViewById returns null while the page is not attached, which counts as not shown;
        // isShown also requires every ancestor to be visible.
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }
}
