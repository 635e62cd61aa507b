/*
 * Runs the app's HTTP engines and the image upload path against the StubServerRule server rather
 * than canned responses. The sign-in test checks the login result codes through the global engine,
 * then plants an invalid access token to check that a call through the access-token engine signs
 * the user out and starts the login screen. The upload test sends a generated PNG, waits for its
 * callback, and reads the image back at a requested size from ImageHubService to check the
 * scaling.
 */
package com.obrevan.shiju.httpInvokeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.common.MD5;
import android.common.http.HttpInvokeType;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.activity.LoginActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.album.OnUploadStatusListener;
import com.obrevan.shiju.album.UploadFile;
import com.obrevan.shiju.imagehub.ImageHubService;
import com.obrevan.shiju.imagehub.ImageScaleType;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * The app's engines and uploads against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {
    /**
     * A fresh StubServerRule per test, so sign-ups and uploads never carry over between tests.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();

    @Before
    public void freshPreferences() throws Exception {
        // Clears stored preferences so the sign-in state starts empty each time.
        AppTestSupport.freshPreferences();
    }

    @Test
    public void signInCodesAndAStaleTokenSigningOut() {
        String phone = AppTestSupport.signUp(stub);
        // A registered phone with the wrong password and an unregistered phone must give two
        // different codes.
        assertEquals(LoginInvokeItem.ACCOUT_PASS_NOT_MATCH,
                AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new LoginInvokeItem(phone, "wrong")).code);
        assertEquals(LoginInvokeItem.ACCOUNT_NOT_EXIT,
                AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new LoginInvokeItem("13999990000", "secret")).code);

        // Replacing the token keeps the signed-in user in preferences, so the call below is made
        // with a token the server refuses.
        PreferencesUtils.setAccessToken("stale");
        GetUserDetailInvokeItem item = new GetUserDetailInvokeItem();
        // SERVER_ONLY makes the call go to the server, so the refused token takes effect here.
        ShiJuApplicaton.getAccessTokenEngine().invoke(item, HttpInvokeType.SERVER_ONLY);
        assertFalse(PreferencesUtils.isLogin());
        // Signing out resets the stored user id to Guid.empty as well as the login flag.
        assertEquals(Guid.empty, PreferencesUtils.getUserId());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUploadedImageIsShownAtTheAskedSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        // A one-element array, because the anonymous listener can only write to an effectively
        // final variable.
        final Guid[] uploaded = new Guid[1];
        // The constructor alone starts the upload; the listener reports the file's id when it
        // finishes.
        new UploadFile(png.toByteArray(), new OnUploadStatusListener() {
            @Override
            public void uploadCompleted(boolean success, Guid fileMD5Id) {
                uploaded[0] = fileMD5Id;
            }
        });
        AppTestSupport.waitUntil(() -> uploaded[0] != null);
        // The id is the MD5 of the uploaded bytes parsed as a Guid, so identical bytes always map
        // to the same id.
        assertEquals(Guid.parse(MD5.calculateMD5(png.toByteArray())), uploaded[0]);
        // FITINSIDE keeps the aspect ratio within the box: the 40 by 20 source scaled into 20 by
        // 20 gives a factor of 0.5, so 20 wide and 10 high.
        BufferedImage shown = ImageIO.read(new URL(ImageHubService.getInstance().getImageUrl(uploaded[0],
                ImageScaleType.FITINSIDE, 20, 20, "png")));
        assertEquals(20, shown.getWidth());
        assertEquals(10, shown.getHeight());
    }
}
