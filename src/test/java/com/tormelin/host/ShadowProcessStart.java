package com.tormelin.host;

import android.app.Application;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Each test starts the application anew, as a new process on a phone, but this JVM keeps the
 * app's static thread pools: the init task of an earlier start (ApplicationInit) still holds a pool
 * thread in Looper.loop(), and after four starts no pool task would run. A new process has no such
 * thread, so the loopers left on the app's pool threads end when the next application is created.
 */
@Implements(Application.class)
public class ShadowProcessStart extends ShadowApplication {
    @Implementation
    protected void onCreate() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper != Looper.getMainLooper() && looper.getThread().getName().startsWith("pool-")) {
                looper.quitSafely();
            }
        }
    }
}
