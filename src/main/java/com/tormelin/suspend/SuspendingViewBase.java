/*
 * Floating-view base: offsets plus a visible flag toggled by onShow and onHide.
 */
package com.tormelin.suspend;

public class SuspendingViewBase {

    public int offsetX;
    public int offsetY;

    public boolean visible;

    public void onShow() {
        visible = true;
    }

    public void onHide() {
        visible = false;
    }

}
