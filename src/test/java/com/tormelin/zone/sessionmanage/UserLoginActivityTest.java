package com.tormelin.zone.sessionmanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.host.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {

    @Test
    public void checksTheInputBeforeLoggingIn() {
        assertEquals(R.string.session_message_account_empty, UserLoginActivity.checkInput(" ", "secret"));
        assertEquals(R.string.session_message_password_empty, UserLoginActivity.checkInput("reader", ""));
        assertEquals(0, UserLoginActivity.checkInput("reader", "secret"));
    }

    @Test
    public void opensAndRefusesAnEmptyAccount() {
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_pwd)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.session_message_account_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logsInWithAccountAndPassword() throws Exception {
        TestServer.start();
        UserLoginActivity activity = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.input_user)).setText("reader");
        ((EditText) activity.findViewById(R.id.input_pwd)).setText("secret");
        activity.findViewById(R.id.login).performClick();
        for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(UserSession.isLoggedIn());
        assertEquals("reader", UserSession.getUser().getAccount());
    }
}
