/*
 * Exercises SettingTypeSet against the shared ReadSettings singleton. Moving the left-padding seek
 * bar and tapping either turn-direction button must write straight to the settings, and a chosen
 * direction must survive the activity's pause, stop and destroy.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;

import android.widget.SeekBar;

import com.tormelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class SettingTypeSetTest {

    /** Margins and the page-turn direction chosen here are what the reader lays pages out with. */
    @Test
    public void marginsAndTurnDirectionAreStored() {
        SettingTypeSet activity = Robolectric.buildActivity(SettingTypeSet.class).setup().get();

        ((SeekBar) activity.findViewById(R.id.seekbar_padding_left)).setProgress(12);
        assertEquals(12, ReadSettings.getInstance().getPaddingLeft());

        activity.findViewById(R.id.btn_turn_page_lr).performClick();
        assertEquals(1, ReadSettings.getInstance().getTurnPageMode());
        activity.findViewById(R.id.btn_turn_page_ud).performClick();
        assertEquals(0, ReadSettings.getInstance().getTurnPageMode());
    }

    /** The page-turn direction picked here is still the reader's after leaving the screen. */
    @Test
    public void turnDirectionIsKeptOnLeaving() {
        ActivityController<SettingTypeSet> controller = Robolectric.buildActivity(SettingTypeSet.class).setup();
        // Picks whichever mode is not the current one, so the click always changes the stored
        // value: a current 1 yields 0, and any other value yields 1.
        int picked = ReadSettings.getInstance().getTurnPageMode() == 1 ? 0 : 1;

        controller.get().findViewById(picked == 1 ? R.id.btn_turn_page_lr : R.id.btn_turn_page_ud).performClick();
        controller.pause().stop().destroy();

        assertEquals(picked, ReadSettings.getInstance().getTurnPageMode());
    }
}
