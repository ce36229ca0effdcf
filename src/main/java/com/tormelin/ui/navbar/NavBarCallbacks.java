/*
 * Holds NightModeChecker, a one-method interface that reports whether night mode is on.
 */
package com.tormelin.ui.navbar;

public class NavBarCallbacks {
    public interface NightModeChecker {
        boolean isNightMode();
    }
}
