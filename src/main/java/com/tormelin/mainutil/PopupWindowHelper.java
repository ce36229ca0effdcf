/*
 * Static helpers that let a PopupWindow draw outside the screen bounds and lay it exactly over the
 * host activity's content area.
 */
package com.tormelin.mainutil;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.tormelin.util.ActivityUtils;

public class PopupWindowHelper {
    /**
     * Allows the PopupWindow to extend beyond the screen bounds
     */
    public static void disableClipping(PopupWindow window) {
        // On API levels below 21 the window is left unchanged.
        if (Build.VERSION.SDK_INT >= 21) {
            window.setClippingEnabled(false);
        }
    }

    /**
     * Resolves the activity from the popup's content view, sizes the popup to the visible
     * rectangle of android.R.id.content and shows it at that rectangle's top-left corner. A zero
     * width or height keeps the popup's current size in that dimension.
     */
    public static void showAtContentLocation(PopupWindow popupWindow){
        final Activity activity = ActivityUtils.getActivity(popupWindow.getContentView());
        View view = activity.getWindow().getDecorView();
        View next = view.findViewById(android.R.id.content);
        Rect contentRect = new Rect();
        next.getGlobalVisibleRect(contentRect);
        if(contentRect.width() > 0)
            popupWindow.setWidth(contentRect.width());
        if(contentRect.height()>0)
            popupWindow.setHeight(contentRect.height());
        popupWindow.showAtLocation(view, Gravity.LEFT  | Gravity.TOP, contentRect.left, contentRect.top);
    }
}
