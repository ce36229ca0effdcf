/*
 * Static helper taking a ViewPage.HitTestable and returning null views.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

public final class ViewHitUtil {

    public static View[] getViews(ViewPage.HitTestable hitTestable) {
        return null;
    }
}
