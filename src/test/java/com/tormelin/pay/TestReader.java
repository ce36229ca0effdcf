package com.tormelin.pay;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserLoginActivity;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.sessionmanage.UserSessionDao;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;

import server.ApiServer;

/**
 * A new reader of the stand-in server, signed in through the login screen: an account of its own,
 * since other tests spend the shared accounts' coins. Made through the server's own requests (the
 * server may belong to another sandbox of this JVM).
 */
public class TestReader {
    /** A request of the signed-in reader straight to the server, as another screen of the app would make it. */
    public static void request(String query) throws Exception {
        try (InputStream in = new URL(ApiServer.BASE + "?" + query).openStream()) {
            in.readAllBytes();
        }
    }

    /** Signs out the reader that the app's start brings back from its saved login, once it is back. */
    public static void signOut() throws Exception {
        for (int i = 0; i < 100 && !UserSession.isLoggedIn() && new UserSessionDao().loadLoginSession() != null; i++) {
            Thread.sleep(50);
        }
        UserSession.clearUser();
    }

    /** Signs in a new reader; with coins, it takes the new-reader gift and the welcome code (150 gift coins). */
    public static String signIn(boolean withCoins) throws Exception {
        TestServer.start();
        String account = "pay" + System.nanoTime();
        request("ActionID=604&account=" + account + "&pwd=secret");
        signOut();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_user)).setText(account);
        ((EditText) login.findViewById(R.id.input_pwd)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // signed in as this reader: under load, the saved login the app's start brings back can
        // land after signOut, and the coins below would go to that reader
        for (int i = 0; i < 100 && !(UserSession.isLoggedIn() && account.equals(UserSession.getUser().getAccount())); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(UserSession.isLoggedIn() && account.equals(UserSession.getUser().getAccount()));
        if (withCoins) {
            request("ActionID=3902&Sid=" + NetWriter.getSessionID());
            request("ActionID=40032&sn=WELCOME50&Sid=" + NetWriter.getSessionID());
        }
        return account;
    }
}
