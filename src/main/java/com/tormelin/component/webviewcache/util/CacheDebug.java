package com.tormelin.component.webviewcache.util;

public class CacheDebug {
    /**
     * Process-wide static switch read by log; it is a plain field with no synchronization.
     */
    public static boolean enabled;

    public static void log(String msg) {
        // Output is disabled; only the flag is read.
        boolean isEnabled = enabled;
    }
}
