/*
 * Builds a typed Android view from a Context and controls its visibility.
 */
package com.tormelin.view;

import android.content.Context;
import android.view.View;

public interface ViewWidget<V extends View> {
    V createView(Context context);

    void setVisibility(int visibility);
}
