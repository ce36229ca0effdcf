/*
 * Static helper whose handleEvent takes a PageDrawable and performs no action.
 */
package com.tormelin.bookread.text.readfile;

public final class PageUtil {

    public static void handleEvent(final PageDrawable object) {
    }
}
