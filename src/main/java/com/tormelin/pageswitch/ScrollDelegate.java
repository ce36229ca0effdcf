/*
 * Static helpers keyed on a ScrollController; the notify methods have empty bodies, and canScroll
 * answers false for every controller and direction.
 */
package com.tormelin.pageswitch;

public final class ScrollDelegate {

    public static void notifyStart(ScrollController controller, int direction) {
    }

    public static void notifyStop(ScrollController controller, int direction) {
    }

    public static boolean canScroll(ScrollController controller, int direction) {
        return false;
    }

    public static void notifyUpdate(ScrollController controller, int distance) {
    }

    public static void notifyReset(ScrollController controller) {
    }
}
