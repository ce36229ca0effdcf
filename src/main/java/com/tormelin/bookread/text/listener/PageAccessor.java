/*
 * Gives outside code the controller's page through getPage with asCurrent false.
 */
package com.tormelin.bookread.text.listener;

import com.tormelin.bookread.text.textpanel.TextPanel2;

public final class PageAccessor {
    public static TextPanel2 getPageOf(PageController pager) {
        return pager.getPage(false);
    }
}
