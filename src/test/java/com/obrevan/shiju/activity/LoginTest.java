/*
 * Covers LoginActivity's phone-number sign-in errors and its WeChat sign-in paths. The WeChat
 * answer is supplied through the system properties shiju.wechat.unionid, shiju.wechat.nickname and
 * shiju.wechat.headimgurl, which signOutOfWeChat clears after every test. A known union id goes
 * straight to MainActivity and records the login in PreferencesUtils. A new one takes the nickname
 * and an avatar from a local HttpServer, creates the account, and opens UserEditActivity for
 * result before MainActivity.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.Guid;
import android.widget.EditText;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.entity.User;
import com.obrevan.shiju.httpInvokeItem.GetUserDetailInvokeItem;
import com.obrevan.shiju.httpInvokeItem.WeChatLoginInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

/** Signing in on LoginActivity with a phone number or with WeChat, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private LoginActivity activity;

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
        // The access-token engine is cleared so no engine left by an earlier test is reused.
        ShiJuApplicaton.accessTokenEngine = null;
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void signOutOfWeChat() {
        // System properties are shared by the whole JVM, so they are cleared here or a later test
        // would see a WeChat account.
        System.clearProperty("shiju.wechat.unionid");
        System.clearProperty("shiju.wechat.nickname");
        System.clearProperty("shiju.wechat.headimgurl");
    }

    /**
     * Polls until the latest toast equals the given string resource, since the sign-in answer is
     * awaited rather than immediate.
     */
    private void waitForToast(final int text) throws Exception {
        AppTestSupport.waitUntil(() -> activity.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anUnknownNumberOrAWrongPasswordSaysWhy() throws Exception {
        String phone = AppTestSupport.signUp(stub);
        ((EditText) activity.findViewById(R.id.etPhoneNumber)).setText("13999999999");
        // A phone number without a password leaves commit disabled.
        assertFalse(activity.findViewById(R.id.btnCommit).isEnabled());
        ((EditText) activity.findViewById(R.id.etPassWord)).setText("secret");
        activity.findViewById(R.id.btnCommit).performClick();
        // 13999999999 was never signed up, so the answer is account_not_exits. The signed-up
        // number with a wrong password then gives account_and_pass_not_match.
        waitForToast(R.string.account_not_exits);
        ((EditText) activity.findViewById(R.id.etPhoneNumber)).setText(phone);
        ((EditText) activity.findViewById(R.id.etPassWord)).setText("wrong");
        activity.findViewById(R.id.btnCommit).performClick();
        waitForToast(R.string.account_and_pass_not_match);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withoutWeChatTheSignInSaysTheClientIsMissing() {
        // No union id property is set, so the click is handled as WeChat being unavailable.
        activity.findViewById(R.id.tvWeChatLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.wechat_client_inavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatSignInOfAKnownAccountShowsTheHomeScreen() throws Exception {
        // Signing in once with "union-known" through the global engine creates that account, so
        // the activity's sign-in finds an existing user.
        AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new WeChatLoginInvokeItem("union-known"));
        System.setProperty("shiju.wechat.unionid", "union-known");
        activity.findViewById(R.id.tvWeChatLogin).performClick();
        AppTestSupport.waitUntil(() -> activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After a WeChat sign-in the stored login type is 1, and the union id is kept as the
        // WeChat open id.
        assertEquals(1, PreferencesUtils.getLoginType());
        assertEquals("union-known", PreferencesUtils.getWeChatOpenId());
        assertTrue(PreferencesUtils.isLogin());
    }

    @Test
    public void firstWeChatSignInTakesTheNicknameAndAvatarThenAsksForTheProfile() throws Exception {
        // Port 0 lets the system pick a free port, which getAddress reads back to build the avatar
        // URL; every request is answered with a 20×20 PNG.
        HttpServer avatar = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        avatar.createContext("/", exchange -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        avatar.start();
        System.setProperty("shiju.wechat.unionid", "union-new");
        System.setProperty("shiju.wechat.nickname", "小明");
        System.setProperty("shiju.wechat.headimgurl", "http://127.0.0.1:" + avatar.getAddress().getPort() + "/a.png");
        try {
            activity.findViewById(R.id.tvWeChatLogin).performClick();
            AppTestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        } finally {
            // The server is stopped in finally, so a failed wait does not leave it running.
            avatar.stop(0);
        }
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UserEditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The new account already carries the WeChat nickname and a non-empty portrait id before
        // the profile screen is used.
        User user = (User) AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new GetUserDetailInvokeItem()).get("object");
        assertEquals("小明", user.getNickName());
        assertFalse(Guid.isNullOrEmpty(user.getPortrait()));

        // The profile editor opens with the nickname filled in. Committing finishes it, and
        // passing back its result code sends the login screen on to MainActivity.
        UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class, edit.intent).setup().get();
        assertEquals("小明", ((EditText) editor.findViewById(R.id.etNickNmae)).getText().toString());
        editor.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
