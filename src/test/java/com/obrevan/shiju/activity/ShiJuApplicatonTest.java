/*
 * Checks what the application has set up by the time a test runs, and how the access-token engine
 * reacts to a refused token. The first test reads the default uncaught-exception handler, the
 * current user's audio path, a shiju folder in the files dir, the typeface and the image loader.
 * The second test signs up, opens two screens and saves a token the server refuses. It then calls
 * the engine with SERVER_ONLY. Both screens must finish, and a LoginActivity intent with
 * FLAG_ACTIVITY_NEW_TASK must be started from the application.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.CommonExceptionHandler;
import android.common.Guid;
import android.common.Storage;
import android.common.http.HttpInvokeType;
import android.content.Intent;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.httpInvokeItem.GetUserDetailInvokeItem;
import com.obrevan.shiju.imagehub.BOImageLoader;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.TypefaceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShiJuApplicatonTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Test
    public void theStartPreparesWhatTheScreensUse() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CommonExceptionHandler);
        // Paths are compared as built from the application's files dir, so the check holds
        // wherever Robolectric puts that dir.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Voice clips are kept under the (anonymous) user's folder beside the app's own.
        assertEquals(new File(files, "Usr/" + Guid.empty + "/audio").getPath(),
                Storage.getCurrentUserStorage().getInternalPath("audio"));
        assertTrue(new File(files, "shiju").isDirectory());
        assertNotNull(TypefaceUtils.getTypeface());
        assertNotNull(BOImageLoader.getInstance());
    }

    @Test
    public void aRefusedTokenClosesEveryOpenScreen() throws Exception {
        AppTestSupport.freshPreferences();
        AppTestSupport.signUp(stub);
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // Replaces the signed-up token with one the stub server does not know, so the next request
        // is refused.
        PreferencesUtils.setAccessToken("stale");
        // The call runs on the test thread, and the asserts follow with no waiting, so both
        // screens must already be finishing when it returns.
        ShiJuApplicaton.getAccessTokenEngine().invoke(new GetUserDetailInvokeItem(), HttpInvokeType.SERVER_ONLY);
        assertTrue(about.isFinishing());
        assertTrue(feedback.isFinishing());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the login screen is started from the
        // application context rather than from an activity.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
