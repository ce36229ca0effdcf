package com.tormelin.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.tormelin.AboutActivity;
import com.tormelin.ApplicationInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ForeGroundSplashActivityTest {

    /** Moves the moment the app went to the background back by the given time (the tracker reads the wall clock). */
    private static void backdateBackground(long ms) throws Exception {
        Field trackerField = ApplicationInit.class.getDeclaredField("lifecycleTracker");
        trackerField.setAccessible(true);
        Object tracker = trackerField.get(null);
        Field time = tracker.getClass().getDeclaredField("lastBackgroundTime");
        time.setAccessible(true);
        time.setLong(tracker, time.getLong(tracker) - ms);
    }

    @Test
    public void splashShowsOnlyAfterThirtySecondsInTheBackground() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<AboutActivity> screen = Robolectric.buildActivity(AboutActivity.class).setup();

        // A short trip to the background shows no splash.
        screen.pause().stop();
        screen.restart().resume();
        assertNull(shadowOf(app).getNextStartedActivity());

        // Back after more than 30 s: the splash screen comes up over the app.
        screen.pause().stop();
        backdateBackground(31_000);
        screen.restart().resume();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertEquals(ForeGroundSplashActivity.class.getName(), splash.getComponent().getClassName());

        // With no ad to show it closes itself after its fallback time.
        ActivityController<ForeGroundSplashActivity> shown = Robolectric.buildActivity(ForeGroundSplashActivity.class, splash).setup();
        assertFalse(shown.get().isFinishing());
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertTrue(shown.get().isFinishing());
        shown.pause().stop().destroy();
        screen.pause().stop().destroy();
    }
}
