package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.tormelin.R;
import com.tormelin.setting.color.ColorPickerActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    private static View preset(BackgroundChooseActivity activity, String name) {
        ViewGroup table = activity.findViewById(R.id.tablelayout);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell.getTag() instanceof BackgroundChooseActivity.SchemeItem
                        && name.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * The presets the first start writes are offered, less the one the mode uses (day offers
     * night, night offers day); a picked one colours the page.
     */
    @Test
    public void presetsAreOfferedAndAPickedOneColoursThePage() {
        ReadSettings settings = ReadSettings.getInstance();
        SettingSchemeManager.refreshSchemes();

        ActivityController<BackgroundChooseActivity> controller = Robolectric.buildActivity(BackgroundChooseActivity.class).setup();
        assertEquals(null, preset(controller.get(), "day"));
        preset(controller.get(), "night").performClick();
        controller.pause();
        assertEquals(0xff1c1c1c, settings.getBackgroundColor());
        assertEquals(0xff8a8a8a, settings.getTextColor());

        settings.setDayMode(false);
        BackgroundChooseActivity night = Robolectric.buildActivity(BackgroundChooseActivity.class).setup().get();
        assertTrue(preset(night, "day") != null && preset(night, "night") == null);
    }
}
