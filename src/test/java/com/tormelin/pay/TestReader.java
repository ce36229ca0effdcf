package com.tormelin.pay;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import server.ApiServer;
import server.Catalogue;

/**
 * A new reader on the stand-in server with the coins a test needs, signed in through the login
 * screen; a reader of its own, since other tests spend the shared accounts' coins.
 */
public class TestReader {
    public static Catalogue.User signIn(int coins) throws Exception {
        TestServer.start();
        String account = "pay" + System.nanoTime();
        Catalogue.User user = ApiServer.catalogue.register(account, "secret", "Payer");
        ApiServer.catalogue.credit(user, coins, 0, "Gift");
        UserSession.clearUser();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_user)).setText(account);
        ((EditText) login.findViewById(R.id.input_pwd)).setText("secret");
        login.findViewById(R.id.login).performClick();
        for (int i = 0; i < 100 && !UserSession.isLoggedIn(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(UserSession.isLoggedIn());
        return user;
    }
}
