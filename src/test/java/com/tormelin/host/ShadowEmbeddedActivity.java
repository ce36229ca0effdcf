package com.tormelin.host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * An activity that an ActivityGroup's LocalActivityManager starts has that group as its parent, as
 * on a phone, and finishing it finishes the group; Robolectric's own shadow knows only a parent set
 * through it. What a child starts for a result answers that child, as on a phone: the child's id
 * goes with the request (Robolectric's drops it, so the group got the answer).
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

    @Implementation
    protected void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "startActivityForResult",
                ClassParameter.from(String.class, ReflectionHelpers.getField(child, "mEmbeddedID")),
                ClassParameter.from(Intent.class, intent), ClassParameter.from(int.class, requestCode),
                ClassParameter.from(Bundle.class, options));
    }
}
