/*
 * Drives the account screens against the stub server: AccountBindActivity's bound-account list,
 * binding a new phone number through BindPhoneNumberActivity and SettingBindPhonePasswordActivity,
 * ModifyPassActivity and the "me" tab's system message switch. Each test signs up a phone account
 * first, sometimes adds or switches to a WeChat account with direct requests, then opens the
 * screen and waits on its status labels. System properties are JVM-wide, so the test that sets
 * shiju.wechat.unionid before clicking the WeChat row relies on the @After method to clear it
 * before the next test.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.httpInvokeItem.BindWeChatInvokeItem;
import com.obrevan.shiju.httpInvokeItem.LoginInvokeItem;
import com.obrevan.shiju.httpInvokeItem.WeChatLoginInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The bound sign-in accounts on AccountBindActivity: seeing, binding and unbinding them. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingTest {
    @Rule
    public final StubServerRule stub = new StubServerRule();
    /**
     * Set by open(); status and waitForStatus read from it, so they only work after open() has
     * run.
     */
    private AccountBindActivity screen;

    @Before
    public void init() throws Exception {
        AppTestSupport.freshPreferences();
    }

    @After
    public void signOutOfWeChat() {
        System.clearProperty("shiju.wechat.unionid");
    }

    /** Opens the screen as the "me" tab does and waits for the account list. */
    private void open() throws Exception {
        screen = Robolectric.buildActivity(AccountBindActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AccountBindActivity.class)).setup().get();
        // The phone status label becoming non-empty is the sign that the account list has been
        // loaded and both labels filled.
        AppTestSupport.waitUntil(() -> status(R.id.tvPhoneNumberStatue).length() > 0);
    }

    private String status(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void waitForStatus(int id, int text) throws Exception {
        // text is a string resource id; it is resolved on each check and compared with the label's
        // current text.
        AppTestSupport.waitUntil(() -> screen.getString(text).equals(status(id)));
    }

    @Test
    public void aPhoneAccountShowsItsBindingsAndBindsWeChat() throws Exception {
        AppTestSupport.signUp(stub);
        open();
        assertEquals(screen.getString(R.string.bind_success), status(R.id.tvPhoneNumberStatue));
        assertEquals(screen.getString(R.string.no_bind), status(R.id.tvWeChatStatue));
        // Set before the click so that the WeChat identity used for this bind is the one named
        // here.
        System.setProperty("shiju.wechat.unionid", "union-bind");
        screen.findViewById(R.id.bindWeChatLayout).performClick();
        waitForStatus(R.id.tvWeChatStatue, R.string.bind_success);
        // After the bind the stored account list holds two entries, the phone account and the
        // WeChat one.
        assertEquals(2, PreferencesUtils.getAccountList().size());
    }

    @Test
    public void anAccountIsUnboundOnlyWhileTheOtherStays() throws Exception {
        AppTestSupport.signUp(stub);
        // Binding WeChat by a direct request means the screen opens with both accounts bound,
        // which is what allows the phone account to be unbound.
        AppTestSupport.invoke(ShiJuApplicaton.getAccessTokenEngine(), new BindWeChatInvokeItem("union-unbind"));
        open();
        waitForStatus(R.id.tvWeChatStatue, R.string.bind_success);
        screen.findViewById(R.id.bindPhoneNumberLayout).performClick();
        // Confirms the unbind dialog; once the phone account is gone the stored account reads as
        // an empty string.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForStatus(R.id.tvPhoneNumberStatue, R.string.no_bind);
        assertEquals("", PreferencesUtils.getAccount());
        screen.findViewById(R.id.bindWeChatLayout).performClick();
        // With only WeChat left, tapping it brings up the hint toast instead of unbinding, and no
        // other screen is started.
        assertEquals(screen.getString(R.string.hint_no_delete_bind), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void aWeChatAccountBindsANewPhoneNumberWithItsCodeAndPassword() throws Exception {
        // The phone number of this sign-up is kept to show below that a number already signed up
        // cannot be bound again.
        String taken = AppTestSupport.signUp(stub);
        // The WeChat sign-in uses the global engine, and the screen then reports no phone bound,
        // which the following steps depend on.
        AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new WeChatLoginInvokeItem("union-phone"));
        open();
        assertEquals(screen.getString(R.string.no_bind), status(R.id.tvPhoneNumberStatue));
        screen.findViewById(R.id.bindPhoneNumberLayout).performClick();
        // The request intent is kept so that the bind screen's result can be handed back to the
        // account screen at the end.
        ShadowActivity.IntentForResult bindIntent = shadowOf(screen).getNextStartedActivityForResult();
        BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class, bindIntent.intent).setup().get();
        ((EditText) bind.findViewById(R.id.etPhoneNumber)).setText(taken);
        bind.findViewById(R.id.btnSend).performClick();
        AppTestSupport.waitUntil(() -> bind.getString(R.string.phone_number_sing_up).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast, a second of main-looper time passes and the send button must be
        // enabled again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(bind.findViewById(R.id.btnSend).isEnabled());

        String phone = "13900005555";
        ((EditText) bind.findViewById(R.id.etPhoneNumber)).setText(phone);
        bind.findViewById(R.id.btnSend).performClick();
        // smsCode returns null until the stub has sent a code to this number, so a non-null value
        // means the code can be typed in.
        AppTestSupport.waitUntil(() -> stub.smsCode(phone) != null);
        ((EditText) bind.findViewById(R.id.etCode)).setText(stub.smsCode(phone));
        bind.findViewById(R.id.btnCommit).performClick();
        // peek leaves the recorded intent in place, so the following get call still returns it.
        AppTestSupport.waitUntil(() -> shadowOf(bind).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult passIntent = shadowOf(bind).getNextStartedActivityForResult();
        SettingBindPhonePasswordActivity pass = Robolectric.buildActivity(SettingBindPhonePasswordActivity.class, passIntent.intent).setup().get();
        ((EditText) pass.findViewById(R.id.etPassWord)).setText("phonepass");
        ((EditText) pass.findViewById(R.id.etConfirePassword)).setText("phonepass");
        pass.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> pass.isFinishing());

        // Robolectric does not deliver results between activities, so they are passed back by hand
        // from the innermost screen outward: the password screen's result to the bind screen, then
        // the bind screen's result to the account screen.
        shadowOf(bind).receiveResult(passIntent.intent, shadowOf(pass).getResultCode(), shadowOf(pass).getResultIntent());
        shadowOf(screen).receiveResult(bindIntent.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals(screen.getString(R.string.bind_success), status(R.id.tvPhoneNumberStatue));
        // Signing in with the new number and password returning code 0 shows the server stored
        // both.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new LoginInvokeItem(phone, "phonepass")).code);
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightOldOneAndMatchingNewOnes() throws Exception {
        String phone = AppTestSupport.signUp(stub);
        ModifyPassActivity modify = Robolectric.buildActivity(ModifyPassActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyPassActivity.class)).setup().get();
        EditText old = (EditText) modify.findViewById(R.id.etOldPassword);
        EditText next = (EditText) modify.findViewById(R.id.etPassWord);
        old.setText("secret");
        next.setText("better1");
        // With only the old and new passwords filled and the confirmation empty, commit stays
        // disabled.
        assertFalse(modify.findViewById(R.id.btnCommit).isEnabled());
        ((EditText) modify.findViewById(R.id.etConfirePassword)).setText("better2");
        modify.findViewById(R.id.btnCommit).performClick();
        // The mismatch toast is checked without waiting, so this check runs before any request is
        // made.
        assertEquals(modify.getString(R.string.pass_confirepass_different), ShadowToast.getTextOfLatestToast());
        next.setText("better2");
        old.setText("wrong1");
        modify.findViewById(R.id.btnCommit).performClick();
        // A wrong old password is only rejected after a server reply, so the toast is waited for.
        AppTestSupport.waitUntil(() -> modify.getString(R.string.old_password_erroe).equals(ShadowToast.getTextOfLatestToast()));
        old.setText("secret");
        modify.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> modify.isFinishing());
        assertEquals(modify.getString(R.string.update_password_success), ShadowToast.getTextOfLatestToast());
        // On success the new password is also what preferences keep for the signed-in user.
        assertEquals("better2", PreferencesUtils.getPassword());
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new LoginInvokeItem(phone, "better2")).code);
    }

    @Test
    public void theMeTabSwitchTurnsSystemMessagesOff() throws Exception {
        AppTestSupport.signUp(stub);
        MainActivity main = AppTestSupport.openHome();
        main.findViewById(R.id.tabMe).performClick();
        CheckBox receive = (CheckBox) main.findViewById(R.id.cbReceiveMessage);
        // The switch starts checked; clicking it turns the stored setting off once the change has
        // gone through.
        assertTrue(receive.isChecked());
        receive.performClick();
        AppTestSupport.waitUntil(() -> !PreferencesUtils.getReceiveSystemMessage());
        assertFalse(receive.isChecked());
    }
}
