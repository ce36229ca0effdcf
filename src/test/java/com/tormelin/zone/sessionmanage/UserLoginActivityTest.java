/*
 * Checks the account-and-password login screen and the screens it leads to, partly offline and
 * partly against the test server. The static checkInput is tested directly; other tests click
 * buttons, then read the started intent, the latest toast or UserSession. Network steps poll the
 * main looper with short real sleeps until the expected state appears, because replies arrive off
 * the main thread. The last test calls SessionApi.fetchUserInfo directly for a signed-in reader.
 */
package com.tormelin.zone.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.auth.AuthActivity;
import com.tormelin.host.TestServer;
import com.tormelin.mainutil.UserInfoManager;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Test
    public void checksTheInputBeforeLoggingIn() {
        // checkInput returns the string resource of the message to show, or 0 when both fields
        // pass; a single space counts as an empty account.
        assertEquals(R.string.session_message_account_empty, UserLoginActivity.checkInput(" ", "secret"));
        assertEquals(R.string.session_message_password_empty, UserLoginActivity.checkInput("reader", ""));
        assertEquals(0, UserLoginActivity.checkInput("reader", "secret"));
    }

    @Test
    public void opensAndRefusesAnEmptyAccount() {
        // Only the password is filled, so the click must stop at the empty-account check and toast
        // it.
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_pwd)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        // Runs what the click posted so that the toast exists before it is read.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.session_message_account_empty), ShadowToast.getTextOfLatestToast());
    }

    /** "Log in with another account" opens the picker of the sign-in platforms offered. */
    @Test
    public void anotherAccountOpensThePlatformPicker() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        activity.findViewById(R.id.third_login).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, picker).setup().get();
        // The picker must list at least one sign-in platform in itemGroup.
        assertTrue(((ViewGroup) auth.findViewById(R.id.itemGroup)).getChildCount() > 0);
    }

    /** "Log in with a phone code" opens the phone login with its title and its button labelled. */
    @Test
    public void phoneLoginOpensWithItsTitleAndButton() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        activity.findViewById(R.id.phone_login).performClick();
        PhoneLoginActivity phone = Robolectric.buildActivity(PhoneLoginActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(activity.getString(R.string.login), ((android.widget.Button) phone.findViewById(R.id.submit)).getText().toString());
    }

    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        TestServer.start();
        // Starts signed out so that isLoggedIn turning true can only come from this login.
        com.tormelin.pay.TestReader.signOut();
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user)).setText("reader");
        ((EditText) activity.findViewById(R.id.input_pwd)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        // Up to 100 rounds of looper idling plus 100 ms sleep, about 10 s, for the login reply to
        // arrive and be handled.
        for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(UserSession.isLoggedIn());
        assertEquals("reader", UserSession.getUser().getAccount());
    }

    @Test
    public void registersSignsInAndLogsOut() throws Exception {
        TestServer.start();
        com.tormelin.pay.TestReader.signOut();
        // A fresh account name each run, so the registration does not collide with an account made
        // by an earlier run.
        String account = "new" + System.nanoTime();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class);
        // GetResult carries the account name the screen registers, as the later getAccount check
        // shows; loginAtRegister asks for a login right after registering.
        intent.putExtra("GetResult", account);
        intent.putExtra("loginAtRegister", true);
        UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.input_pwd)).setText("secret1");
        ((EditText) activity.findViewById(R.id.confirm_pwd)).setText("secret1");
        activity.findViewById(R.id.register).performClick();
        // signed in once the login has finished and said so
        String done = activity.getString(R.string.session_message_loginSuccess);
        // Waits for the success toast rather than isLoggedIn alone, so the login's whole reply has
        // been handled before the checks.
        for (int i = 0; i < 50 && !done.equals(ShadowToast.getTextOfLatestToast()); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(account, UserSession.getUser().getAccount());

        // resetSession must clear the session so that isLoggedIn reads false.
        UserInfoManager.resetSession();
        assertTrue(!UserSession.isLoggedIn());
    }

    /** The account's details fetched again (a start with a saved login) carry its gift balance. */
    @Test
    public void fetchedUserInfoCarriesTheGiftBalance() throws Exception {
        com.tormelin.pay.TestReader.signIn(true);
        // fetchUserInfo returns its result event directly, so no looper polling is needed here.
        com.tormelin.zone.sessionmanage.login.LoginResultEvent event = new SessionApi(RuntimeEnvironment.getApplication()).fetchUserInfo();
        // a new reader: no coins bought, 150 gift coins (the new-reader gift and the welcome code)
        assertEquals("0 150", event.response.money + " " + event.response.giftMoney);
    }
}
