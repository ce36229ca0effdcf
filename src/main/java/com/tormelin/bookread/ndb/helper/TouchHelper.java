package com.tormelin.bookread.ndb.helper;

import android.view.InputDevice;
import android.view.MotionEvent;

/**
 * Remembers the last pointer event of the comic view, to tell events from keys or buttons
 * apart from finger touches, and measures pinches.
 */
public class TouchHelper {

    private static int lastSource;
    private static int lastButtonState;
    private static boolean pending;

    public static void trackTouch(MotionEvent event) {
        lastSource = event.getSource();
        lastButtonState = event.getButtonState();
        pending = true;
    }

    /**
     * Whether the last event, not yet consumed, came from a key or button device.
     */
    public static boolean isKeyEvent() {
        return pending && (lastSource & InputDevice.SOURCE_CLASS_BUTTON) != 0;
    }

    public static boolean matchesKey(int key) {
        return isKeyEvent() && lastButtonState == key;
    }

    public static void consumeKey() {
        pending = false;
    }

    /**
     * Distance between the first two pointers.
     */
    public static float getPinchSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
