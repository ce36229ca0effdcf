package com.tormelin.host;

import android.app.Activity;
import android.app.ActivityGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * An ActivityGroup's current activity is the one its LocalActivityManager resumed last, as on a
 * phone; Robolectric's own shadow answers only an activity set through it.
 */
@Implements(ActivityGroup.class)
public class ShadowHostActivityGroup extends ShadowEmbeddedActivity {
    @Implementation
    protected Activity getCurrentActivity() {
        return ((ActivityGroup) realActivity).getLocalActivityManager().getCurrentActivity();
    }
}
