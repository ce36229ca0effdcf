/*
 * Checks the privacy page end to end in Robolectric: a signed-in reader goes from the Me page to
 * the profile page and on to the privacy page, turns the recent-reading switch on, and a second
 * opening of the page shows it on while the comment switch stays off. Each hop takes the intent
 * the previous activity started and builds the next activity from it, so the steps must run in
 * this order. The settle helper idles the main looper while watching the shared data pool, so
 * answers from background requests reach the page before it is checked.
 */
package com.tormelin.bookshelf.usergrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.tormelin.R;
import com.tormelin.common.executor.PriorityExecutors;
import com.tormelin.mvp.personal2.Personal2Activity;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivateSettingActivityTest {

    /** Me → profile → Privacy: a switch turned on is kept by the server (122) and on again when the page is opened again (123). */
    @Test
    public void aPrivacySwitchTurnedOnIsOnWhenThePageOpensAgain() throws Exception {
        // Signs the test reader in before any page is built; every page opened below is opened as
        // that reader.
        TestReader.signIn(false);
        ActivityController<Personal2Activity> me = Robolectric.buildActivity(Personal2Activity.class).setup();
        me.get().findViewById(R.id.personal_info_click).performClick();
        ActivityController<PersonalEditActivity> profile = Robolectric.buildActivity(PersonalEditActivity.class, shadowOf(me.get()).getNextStartedActivity()).setup();
        shadowOf(profile.get()).clearNextStartedActivities(); // the location permission the page asks for
        profile.get().findViewById(R.id.et_privacy).performClick();
        Intent privacy = shadowOf(profile.get()).getNextStartedActivity();
        assertEquals(PrivateSettingActivity.class.getName(), privacy.getComponent().getClassName());

        ActivityController<PrivateSettingActivity> page = Robolectric.buildActivity(PrivateSettingActivity.class, privacy).setup();
        // The first settle lets the page's first load finish, so the switch starts from the state
        // the server sent rather than from the layout.
        settle();
        View recent = page.get().findViewById(R.id.recent_read);
        assertFalse(recent.isSelected());
        recent.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the save waits a second for more taps
        settle();
        // The first page is torn down before the second is built, so the second instance's switch
        // can only come from what the first one saved.
        page.pause().stop().destroy();

        page = Robolectric.buildActivity(PrivateSettingActivity.class, privacy).setup();
        recent = page.get().findViewById(R.id.recent_read);
        // Polls up to 100 times at 50 ms, about five seconds, and stops as soon as the switch
        // shows selected.
        for (int i = 0; i < 100 && !recent.isSelected(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(recent.isSelected());
        assertFalse(page.get().findViewById(R.id.my_comment).isSelected());
        page.pause().stop().destroy();
        profile.pause().stop().destroy();
        me.pause().stop().destroy();
    }

    /** Waits until the page's requests are answered and handed to it. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            // The pool is only checked after the first five passes, so requests have time to
            // start; at most 50 passes of 50 ms, about 2.5 seconds, are made.
            if (i > 4 && PriorityExecutors.getInstance().getDataPool().getActiveCount() == 0) {
                break;
            }
        }
        // One last idle hands the page any result posted during the final pass.
        ShadowLooper.idleMainLooper();
    }
}
