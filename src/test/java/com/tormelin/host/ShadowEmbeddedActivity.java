package com.tormelin.host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * An activity that an ActivityGroup's LocalActivityManager starts has that group as its parent, as
 * on a phone, and finishing it finishes the group; Robolectric's own shadow knows only a parent set
 * through it.
 */
@Implements(Activity.class)
public class ShadowEmbeddedActivity extends ShadowActivity {
    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        return parent != null ? parent : ReflectionHelpers.getField(realActivity, "mParent");
    }

    @Implementation
    @Override
    protected void finish() {
        super.finish();
        Activity parent = getParent();
        if (parent != null) {
            parent.finishFromChild(realActivity);
        }
    }
}
