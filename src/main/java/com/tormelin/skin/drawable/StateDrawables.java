/*
 * Builds a StateListDrawable that maps the selected, pressed, focused and window-focused view
 * states to the given drawables, with the normal drawable as the fallback. StateListDrawable uses
 * the first entry whose states all match, so the order in which the entries are added sets their
 * priority.
 */
package com.tormelin.skin.drawable;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/**
 * 工具类用于创建不同状态的Drawable
 */
public class StateDrawables {

    public static final String ENABLED_FOCUSED_STATE_KEY = "enabled_focused";

    public static final String SELECTED_STATE_KEY = "selected";
    public static final String PRESSED_STATE_KEY = "pressed";
    public static final int[] PRESSED_ENABLED_STATES = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};

    public static final String FOCUSED_STATE_KEY = "focused";

    public static final int[] ENABLED_FOCUSED_STATES = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};

    public static final int[] ENABLED_STATES = new int[]{android.R.attr.state_enabled};
    public static final int[] FOCUSED_STATES = new int[]{android.R.attr.state_focused};
    public static final int[] SELECTED_STATES = new int[]{android.R.attr.state_selected};
    public static final int[] WINDOW_FOCUSED_STATES = new int[]{android.R.attr.state_window_focused};

    public static final int[] EMPTY_STATES = new int[]{};

    /**
     * Returns null when normal is null, whatever the other arguments are. A null optional drawable
     * just leaves out its entry. Selected is checked first, so a view that is both selected and
     * pressed shows the selected drawable.
     */
    public static Drawable createStateDrawable(Drawable normal, Drawable selected, Drawable pressed, Drawable enabledFocused, Drawable windowFocused) {
        Drawable drawable = null;

        if (normal != null) {
            StateListDrawable stateListDrawable = new StateListDrawable();

            if (selected != null) {
                stateListDrawable.addState(SELECTED_STATES, selected);
            }

            if (pressed != null) {
                stateListDrawable.addState(PRESSED_ENABLED_STATES, pressed);
            }

            if (enabledFocused != null) {
                stateListDrawable.addState(ENABLED_FOCUSED_STATES, enabledFocused);
                // The enabled+focused drawable is also added for the focused state alone, so a
                // disabled focused view shows it too.
                stateListDrawable.addState(FOCUSED_STATES, enabledFocused);
            }
            if (windowFocused != null) {
                stateListDrawable.addState(WINDOW_FOCUSED_STATES, windowFocused);
            }
            stateListDrawable.addState(ENABLED_STATES, normal);
            // The empty state set matches every view, so a disabled view that matches nothing
            // above still shows normal.
            stateListDrawable.addState(EMPTY_STATES, normal);

            drawable = stateListDrawable;
        }

        return drawable;
    }
}
