/*
 * Checks that setting the sleep timer to 0 right after arming it cancels it, so the service built
 * and bound here has not stopped itself once the main looper has run well past that time.
 */
package com.tormelin.realvoice.service;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class VoiceManagerServiceTest {

    /** 0 cancels a running sleep timer, so playback goes on. */
    @Test
    public void zeroCancelsTheSleepTimer() {
        // create() runs the service's onCreate, so onBind below talks to an initialised service.
        ServiceController<VoiceManagerService> controller = Robolectric.buildService(VoiceManagerService.class).create();
        PlayerControl player = (PlayerControl) controller.get().onBind(new Intent());

        // Arms a timer and at once replaces it with 0, with no looper time passing in between.
        player.setSleepTimer(10 * 1000);
        player.setSleepTimer(0);
        // Lets any stop that was posted on the main looper within the next 11 minutes run, had the
        // cancel not removed it.
        ShadowLooper.idleMainLooper(11, TimeUnit.MINUTES);

        // isStoppedBySelf turns true only once the service has called stopSelf.
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
    }
}
