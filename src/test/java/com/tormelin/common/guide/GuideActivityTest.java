/*
 * Launches GuideActivity under Robolectric and checks the start-up path: the privacy dialog on
 * first start, the hand-off to LightSplashActivity, the keeping of a view link for the home
 * screen, and the guest sign-in. State carries between launches through MmkvHelper and the stored
 * preferences, so each test sets the privacy flag itself before building the activity.
 */
package com.tormelin.common.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.host.TestServer;
import com.tormelin.home.AppLinkHandler;
import com.tormelin.home.PrivacyDialog;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.setting.ReadSettings;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.splash.LightSplashActivity;
import com.tormelin.zone.sessionmanage.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void firstStartAsksPrivacyConsent() {
        // Clearing the agreed flag makes this launch behave as a first start.
        MmkvHelper.getDefault().putBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, false);
        GuideActivity refused = Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // button1 refuses: the activity finishes without starting anything and the stored choice
        // becomes 2.
        dialog.findViewById(R.id.button1).performClick();
        assertTrue(refused.isFinishing());
        assertNull(shadowOf(refused).getNextStartedActivity());
        assertEquals(2, AppUtils.getPrivacySelect());

        // The refusal did not set the flag, so this second launch shows the dialog again; button2
        // agrees.
        GuideActivity agreed = Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertTrue(MmkvHelper.getDefault().getBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, false));
        assertEquals(LightSplashActivity.class.getName(), shadowOf(agreed).getNextStartedActivity().getComponent().getClassName());
        // initApp has taken up the stored choice and reset it.
        assertEquals(0, AppUtils.getPrivacySelect());

        // Once agreed, the launcher goes straight to the splash screen.
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(LightSplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void viewLinkIsKeptForTheHomeScreen() {
        // With consent already given the dialog is skipped, so the link handling runs straight
        // away.
        MmkvHelper.getDefault().putBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, true);
        Uri link = Uri.parse("tormelin://book/openwith?bookid=42");
        Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        // The link is kept verbatim under AppLinkHandler's preference name and key, where the home
        // screen later reads it.
        assertEquals(link.toString(), ReadSettings.getPreferences(AppLinkHandler.APPLINK_PREFS_NAME).getString(AppLinkHandler.URI_KEY, ""));
    }

    @Test
    public void openWithLinkOpensItsBookInTheReader() throws Exception {
        // The book lookup needs the local server, so it is started before the launch.
        TestServer.start();
        MmkvHelper.getDefault().putBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, true);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://book/openwith?bookid=1005&needOpen=1"))).setup().get();
        assertEquals(LightSplashActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // The home screen takes up the kept link as it is created; the server names the book's
        // read link (8004) and the book opens in the reader.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity stands in as the home screen that takes up the kept link.
        AppLinkHandler.processPendingLinks(home);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent read = null;
        // Polls up to 100 times, 50 ms apart, idling the main looper each pass, so a start that
        // arrives only after the server reply is still seen.
        for (int i = 0; i < 100 && (read = shadowOf(home).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(TextViewerActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("1005", read.getStringExtra("bookID"));
    }

    /** A first start without an account gets the device's guest account, whose session the app's requests carry. */
    @Test
    public void firstStartSignsTheGuestIn() throws Exception {
        TestServer.start();
        // Signing out first makes this a start without an account.
        TestReader.signOut();
        MmkvHelper.getDefault().putBoolean(PrivacyDialog.KEY_AGREED_PRIVACY, true);
        Robolectric.buildActivity(GuideActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Waits up to about 5 seconds for a user to appear in UserSession.
        for (int i = 0; i < 100 && UserSession.getUser() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        // The server's session table, looked up by the session id that NetWriter carries, must
        // name the same account as the signed-in user.
        assertEquals(UserSession.getUser().getAccount(), ApiServer.catalogue.sessions.get(NetWriter.getSessionID()).account);
    }
}
