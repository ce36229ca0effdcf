package com.tormelin.realvoice;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.tormelin.R;
import com.tormelin.realvoice.service.VoiceManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class RealVoiceActivityTest {
    private Application app;
    private ServiceController<VoiceManagerService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VoiceManagerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VoiceManagerService.class), service.get().onBind(new Intent()));
        // No active network counts as allowed, so timer buttons act without the data dialog.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private RealVoiceActivity open() {
        Intent intent = new Intent(app, RealVoiceActivity.class).putExtra(RealVoiceActivity.bookIdExtra, "77");
        RealVoiceActivity activity = Robolectric.buildActivity(RealVoiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The 10-minute sleep button stops playback ten minutes later. */
    @Test
    public void sleepTimerButtonStopsPlaybackAfterItsMinutes() {
        RealVoiceActivity activity = open();

        activity.findViewById(R.id.clock_10).performClick();
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void chapterListOpensForTheBook() {
        RealVoiceActivity activity = open();

        VoiceBookCategoryActivity.launch(activity, "77", 1, "Sea Stories", null, false);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoiceBookCategoryActivity.class.getName(), started.getComponent().getClassName());
        VoiceBookCategoryActivity list = Robolectric.buildActivity(VoiceBookCategoryActivity.class, started).setup().get();
        assertEquals(0, list.findViewById(R.id.chapterList).getVisibility());
    }
}
