package com.obrevan.shiju;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.common.http.HttpEngine;
import android.common.http.HttpInvokeType;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.obrevan.shiju.activity.MainActivity;
import com.obrevan.shiju.activity.ShiJuApplicaton;
import com.obrevan.shiju.httpInvokeItem.GetVerificationCodeInvokeItem;
import com.obrevan.shiju.httpInvokeItem.HttpInvokeWrapper;
import com.obrevan.shiju.httpInvokeItem.LoginInvokeItem;
import com.obrevan.shiju.httpInvokeItem.RegisterInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;
import com.obrevan.shiju.utils.QuickClickUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * For the screens' tests: the app's preferences fresh for each test (PreferencesUtils keeps the
 * first test's file otherwise), accounts on the stand-in server, and waiting for HTTP replies.
 */
public final class AppTestSupport {

    /**
     * Clearing the static setting before init makes init bind to this test's application instead
     * of keeping the earlier one.
     */
    public static void freshPreferences() throws Exception {
        Field setting = PreferencesUtils.class.getDeclaredField("setting");
        setting.setAccessible(true);
        setting.set(null, null);
        PreferencesUtils.init(RuntimeEnvironment.getApplication());
        // The double-tap guard keeps the last tap's time across tests run in one sandbox.
        Field lastClick = QuickClickUtils.class.getDeclaredField("mLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
    }

    /**
     * SERVER_ONLY sends the item to the server; the item's own output carries the reply, and
     * callers expect code 0.
     */
    public static HttpInvokeWrapper.Result invoke(HttpEngine engine, HttpInvokeWrapper item) {
        engine.invoke(item, HttpInvokeType.SERVER_ONLY);
        return item.getOutput();
    }

    /** Signs a new phone number up with the code the server made; it is then the stored, signed-in user. */
    public static String signUp(StubServerRule stub) {
        // Counted JVM-wide: each Robolectric sandbox (graphics mode) has its own statics, not its own server.
        int phones = Integer.getInteger("shiju.test.phones", 0) + 1;
        // For example, the third sign-up in a JVM gets "1370000" + 1003 = 13700001003. No two
        // sign-ups share a number on the shared server.
        System.setProperty("shiju.test.phones", String.valueOf(phones));
        String phone = "1370000" + (1000 + phones);
        HttpEngine global = ShiJuApplicaton.getGlobalEngine();
        // The code is requested first; smsCode then reads the code the server sent to this number.
        assertEquals(0, invoke(global, new GetVerificationCodeInvokeItem(phone, 0)).code);
        assertEquals(0, invoke(global, new RegisterInvokeItem(phone, "secret", stub.smsCode(phone))).code);
        signIn(phone);
        return phone;
    }

    public static void signIn(String phone) {
        assertEquals(0, invoke(ShiJuApplicaton.getGlobalEngine(), new LoginInvokeItem(phone, "secret")).code);
        // The stored sign-in flag is set only after the server accepted the login.
        PreferencesUtils.setLogin(true);
    }

    /** The home screen as a manual sign-in opens it (auto_login false: no second sign-in). */
    public static MainActivity openHome() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("auto_login", false);
        return Robolectric.buildActivity(MainActivity.class, start).setup().get();
    }

    /** Whether a TextView on screen under the view shows the text. */
    public static boolean showsText(View view, String text) {
        // A hidden view hides everything under it. A match needs the whole text, not a part.
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Scrolls the list to its last row and pulls it up from the bottom, as a finger does. */
    public static void pullUpAtEnd(PullToRefreshListView pull) throws Exception {
        final ListView list = pull.getRefreshableView();
        // setSelection only asks for the scroll. The wait lets layout bring the last row into view
        // before the drag begins.
        list.setSelection(list.getCount() - 1);
        waitUntil(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Starts 10 px above the bottom edge and moves up 40 px per step, 400 px in all.
        drag(pull, pull.getHeight() - 10f, -40);
    }

    /** Scrolls the list to its first row and pulls it down from the top, as a finger does. */
    public static void pullDownAtStart(PullToRefreshListView pull) throws Exception {
        final ListView list = pull.getRefreshableView();
        list.setSelection(0);
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        drag(pull, 10f, 40);
    }

    /**
     * DOWN, then ten MOVEs 10 ms apart, then UP at 200 ms at the last MOVE's point. For example, y
     * 10 and step 40 end at 410.
     */
    private static void drag(View view, float y, float step) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
    }

    /** Runs the main looper until the condition holds (HTTP replies come from other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 2000 rounds with 10 ms sleeps, about 20 s plus looper time. Each check follows an
        // idle, so replies posted from other threads have run.
        for (int i = 0; i < 2000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
