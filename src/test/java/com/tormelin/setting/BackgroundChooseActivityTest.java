package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormelin.R;
import com.tormelin.setting.color.ColorPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class BackgroundChooseActivityTest {

    /** A background colour picked in the colour picker becomes the page background on leaving. */
    @Test
    public void pickedBackgroundColourIsSaved() {
        ActivityController<BackgroundChooseActivity> controller = Robolectric.buildActivity(BackgroundChooseActivity.class).setup();
        BackgroundChooseActivity activity = controller.get();

        activity.findViewById(R.id.picker_color).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ColorPickerActivity.class.getName(), pick.getComponent().getClassName());

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        int chosen = SettingAll.PRESET_COLORS[3];
        // The second row holds the background colours, after the text row and its title.
        android.view.ViewGroup root = (android.view.ViewGroup) picker.findViewById(android.R.id.content);
        android.view.ViewGroup rows = (android.view.ViewGroup) root.getChildAt(0);
        ((android.view.ViewGroup) rows.getChildAt(3)).getChildAt(3).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());

        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.pause();

        assertEquals(chosen, ReadSettings.getInstance().getBackgroundColor());
    }
}
