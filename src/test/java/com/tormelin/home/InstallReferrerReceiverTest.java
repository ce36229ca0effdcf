/*
 * Sends the install-referrer broadcast to the app's own package and checks two effects. The
 * referrer string must be stored under "referrer" in the applink preferences. The listener
 * registered through requestInstallRefer must receive exactly one event carrying the GOOGLE ad
 * type's ordinal.
 */
package com.tormelin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tormelin.advertise.AdSdkType;
import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.EventData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

    @Test
    public void storeReferrerIsKeptAndHandedToTheInstallLinkRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The install-link flow (DeepLinkHandler.init) listens for the referrer this way.
        List<EventData> events = new CopyOnWriteArrayList<>();
        // Registered before the broadcast so the event is not missed; the copy-on-write list
        // allows adds from another thread while the loop reads.
        AnalyticsRegistry.getAnalytics().requestInstallRefer(events::add);

        // The nanoTime suffix makes the value unique, so a referrer stored by an earlier run
        // cannot pass the check.
        String referrer = "utm_source=store&utm_content=book" + System.nanoTime();
        app.sendBroadcast(new Intent(InstallReferrerReceiver.INSTALL_REFERRER_ACTION)
                .setPackage(app.getPackageName()).putExtra("referrer", referrer));

        // Runs main-looper tasks every 20 ms for at most 5 s, until the listener has an event.
        long end = System.currentTimeMillis() + 5000;
        while (events.isEmpty() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(referrer, app.getSharedPreferences(AppLinkHandler.APPLINK_PREFS_NAME, Context.MODE_PRIVATE)
                .getString("referrer", ""));
        assertEquals(1, events.size());
        assertEquals(AdSdkType.GOOGLE.ordinal(), events.get(0).code);
        // The label carries the referrer followed by further parameters after an '&'.
        assertTrue(events.get(0).label.startsWith(referrer + "&"));
    }
}
