/*
 * Declares how to build a view from a context and how to give it a background drawable.
 */
package com.tormelin.common.factory;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public interface ViewFactory {
    View createView(Context context);

    void setBackground(Drawable backgroundDrawable);
}
