/*
 * Drives the sign-up and password-reset flows end to end under Robolectric. Each test builds
 * LoginActivity, clicks one of its links, and builds RegisterOrForgetPasswordActivity from the
 * intent that click started for a result. The field screen is set by open and read by every other
 * helper, so open must run before typing or clicking. Results are handed back between screens by
 * hand with receiveResult, and the server run by StubServerRule supplies the SMS code the second
 * step needs.
 */
package com.obrevan.shiju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.obrevan.shiju.AppTestSupport;
import com.obrevan.shiju.R;
import com.obrevan.shiju.StubServerRule;
import com.obrevan.shiju.httpInvokeItem.LoginInvokeItem;
import com.obrevan.shiju.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Signing up and resetting a password on RegisterOrForgetPasswordActivity, opened from LoginActivity,
 * with the SMS code the stand-in server sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * Runs the stub server for each test; its smsCode lookup returns the code it sent to a given
     * phone.
     */
    @Rule
    public final StubServerRule stub = new StubServerRule();
    private LoginActivity login;
    private RegisterOrForgetPasswordActivity screen;

    @Before
    public void init() throws Exception {
        // Starts from empty preferences, so that values saved by an earlier test, such as the
        // account checked later, cannot leak in.
        AppTestSupport.freshPreferences();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Takes the intent the link started for a result and builds the second screen from it. The
     * returned IntentForResult is what a test later passes to the login screen's receiveResult.
     */
    private ShadowActivity.IntentForResult open(int link) {
        login.findViewById(link).performClick();
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        screen = Robolectric.buildActivity(RegisterOrForgetPasswordActivity.class, open.intent).setup().get();
        return open;
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Polls until the latest toast equals the given string resource, because the reply to a click
     * can arrive after the click returns.
     */
    private void waitForToast(final int text) throws Exception {
        AppTestSupport.waitUntil(() -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Step one: a wrong code is refused, the code sent to the phone passes; then step two shows. */
    private void passTheCodeStep(String phone) throws Exception {
        type(R.id.etPhoneNumber, phone);
        click(R.id.btnGetCode);
        waitForToast(R.string.get_code_success);
        // A one-digit code must be refused before the real code is tried, so both outcomes of the
        // check run on the same screen.
        type(R.id.etCode, "1");
        click(R.id.btnCommit);
        waitForToast(R.string.invalid_verification_code);
        type(R.id.etCode, stub.smsCode(phone));
        click(R.id.btnCommit);
        // The code step counts as passed once the second panel turns visible.
        AppTestSupport.waitUntil(() -> screen.findViewById(R.id.second).getVisibility() == View.VISIBLE);
    }

    @Test
    public void signingUpWithTheSmsCodeCompletesTheProfileThenShowsTheHomeScreen() throws Exception {
        ShadowActivity.IntentForResult open = open(R.id.tvRegister);
        // The seven-digit number must draw the phone-number error toast before any code is
        // requested.
        type(R.id.etPhoneNumber, "1380000");
        click(R.id.btnGetCode);
        waitForToast(R.string.phone_number_error);
        passTheCodeStep("13800001111");
        // Three password checks in turn: a mismatched pair, a matching but three-letter pair that
        // is too short, then a matching pair that goes on.
        type(R.id.etPassWord, "secret1");
        type(R.id.etConfirePassword, "secret2");
        click(R.id.btnCommit);
        waitForToast(R.string.pass_confirepass_different);
        type(R.id.etPassWord, "abc");
        type(R.id.etConfirePassword, "abc");
        click(R.id.btnCommit);
        waitForToast(R.string.password_is_short);
        type(R.id.etPassWord, "secret1");
        type(R.id.etConfirePassword, "secret1");
        click(R.id.btnCommit);
        // Peeking leaves the started intent in place for the get on the next line.
        AppTestSupport.waitUntil(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);

        ShadowActivity.IntentForResult edit = shadowOf(screen).getNextStartedActivityForResult();
        UserEditActivity editor = Robolectric.buildActivity(UserEditActivity.class, edit.intent).setup().get();
        ((EditText) editor.findViewById(R.id.etNickNmae)).setText("新人");
        editor.findViewById(R.id.btnCommit).performClick();
        AppTestSupport.waitUntil(() -> editor.isFinishing());
        // The editor's result code goes back to the register screen, which must then finish. Its
        // own result then goes to the login screen, which must open MainActivity.
        shadowOf(screen).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        assertTrue(screen.isFinishing());
        shadowOf(login).receiveResult(open.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // The nickname saved in preferences must be the one typed in the editor.
        assertTrue(PreferencesUtils.isFirstRegister());
        assertEquals("新人", PreferencesUtils.getUser().getNickName());
    }

    @Test
    public void aResetPasswordTakesAndTheLoginScreenShowsTheNumber() throws Exception {
        // signUp registers a number and returns it. Clearing the saved account afterwards means
        // the number the login screen later shows can only come from the reset screen.
        String phone = AppTestSupport.signUp(stub);
        PreferencesUtils.setAccount("");
        ShadowActivity.IntentForResult open = open(R.id.tvForgetPass);
        // This number was never signed up, so asking for its code must draw the not-signed-up
        // toast.
        type(R.id.etPhoneNumber, "13800002222");
        click(R.id.btnGetCode);
        waitForToast(R.string.phone_number_not_sing_up);
        // Lets queued main-looper work run for a second before the registered number is tried.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        passTheCodeStep(phone);
        type(R.id.etPassWord, "newsecret");
        type(R.id.etConfirePassword, "newsecret");
        click(R.id.btnCommit);
        AppTestSupport.waitUntil(() -> screen.isFinishing());

        // Passing the reset screen's result to login must fill in the phone number and leave the
        // password field empty.
        shadowOf(login).receiveResult(open.intent, shadowOf(screen).getResultCode(), null);
        assertEquals(phone, ((EditText) login.findViewById(R.id.etPhoneNumber)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.etPassWord)).getText().toString());
        // Logs in with the new password through the global engine; the reply code must be 0.
        assertEquals(0, AppTestSupport.invoke(ShiJuApplicaton.getGlobalEngine(), new LoginInvokeItem(phone, "newsecret")).code);
    }

    @Test
    public void contactingSupportWritesAnEmailToTheCustomerAddress() {
        open(R.id.tvRegister);
        // The help link opens a dialog, and its positive button must start a SENDTO intent
        // addressed to mailto plus the customer_email string.
        click(R.id.tvFindTrouble);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so any work the click posted runs before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + screen.getString(R.string.customer_email), mail.getDataString());
        // The exit link must finish the screen with no further steps.
        click(R.id.tvExitAccount);
        assertTrue(screen.isFinishing());
    }
}
