/*
 * Walks the app's launch path under Robolectric and then uses the home screen's drawer. A guide
 * activity is opened by a store-page link, and a consent dialog is dismissed if one is showing. A
 * splash activity is built from the intent the guide started and is idled past its delay. The home
 * activity Changdu is then built from the intent the splash started and made visible. The test
 * opens the drawer, waits for the test server's topics to fill the list, clicks the first row and
 * checks the browser activity that this starts.
 */
package com.tormelin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.host.TestServer;
import com.tormelin.splash.LightSplashActivity;
import com.tormelin.zone.ShowInfoBrowserActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

// The shelf behind the home screen draws and caches its books' covers.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerTopicsTest {
    /**
     * Kept in a field so the After method can destroy the home activity even when an assertion
     * fails part way.
     */
    private ActivityController<Changdu> home;

    @After
    public void closeHome() {
        // Still null when the test failed before the home activity was built.
        if (home != null) {
            home.destroy();
        }
    }

    /** The drawer, opened from the shelf's head, lists the server's topics (10004); a topic's row opens its page. */
    @Test
    public void aTopicInTheDrawerOpensItsPage() throws Exception {
        // The topic list is fetched from this local server, so it must be running before any
        // activity is built.
        TestServer.start();
        // Started by a link to a store page, so that no default book lands on the shelf.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("tormelin://store/page?actionid=8001&id=7"))).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        // Clicked only when a dialog is showing, so the test still runs when no consent dialog
        // appears.
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.button2).performClick();
        }
        LightSplashActivity splash = Robolectric.buildActivity(LightSplashActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        // Moves the main looper's clock past the splash delay so the splash's delayed start of the
        // next activity runs; without it the next started activity would be null.
        ShadowLooper.idleMainLooper(LightSplashActivity.SPLASH_DELAY_MS, TimeUnit.MILLISECONDS);
        home = Robolectric.buildActivity(Changdu.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Changdu changdu = home.get();
        // Drains whatever the home activity started during setup, so the check at the end reads
        // the intent started by the topic click.
        shadowOf((Activity) changdu).getNextStartedActivity();

        // The button belongs to the group's current embedded activity, while the drawer's list
        // below is looked up in Changdu itself.
        changdu.getCurrentActivity().findViewById(R.id.shelf_complete_button).performClick();
        ListView topics = changdu.findViewById(R.id.listView);
        // Polls for at most 50 rounds of 100 ms, about 5 s, running main-thread tasks each round,
        // until at least two rows exist, since the topics arrive asynchronously.
        for (int i = 0; i < 50 && topics.getChildCount() < 2; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("Welfare centre", ((TextView) topics.getChildAt(0).findViewById(R.id.tv_head_menu_title)).getText().toString());
        // Goes through the list's item-click path for position 0 with id 0, as a tap on the row
        // would.
        topics.performItemClick(topics.getChildAt(0), 0, 0);

        Intent page = shadowOf((Activity) changdu).getNextStartedActivity();
        assertEquals(ShowInfoBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("code_visit_url").contains("/welfare.html"));
    }
}
