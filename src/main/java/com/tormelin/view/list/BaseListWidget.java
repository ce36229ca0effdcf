/*
 * Shared helpers for list widgets: appending and removing ListEntry rows in lists the caller owns,
 * and converting dimensions and colour resources through the Context's Resources.
 */
package com.tormelin.view.list;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

public abstract class BaseListWidget implements ListWidgetApi {

    /**
     * A null list makes this a no-op; duplicates are not checked, so the same view can be added
     * twice.
     */
    protected final void addItem(View view, Object data, boolean isSelectable, ArrayList<ListEntry> list) {
        if (list != null) {
            list.add(new ListEntry(view, data, isSelectable));
        }
    }

    protected final float applyDimension(Context context, int unit, float value) {
        Resources r = context.getResources();
        return TypedValue.applyDimension(unit, value, r.getDisplayMetrics());
    }

    protected final int applyDimensionInt(Context context, int unit, float value) {
        float dimension = applyDimension(context, unit, value);
        // Adds 0.5 then truncates toward zero, so 2.6 becomes 3 and 2.4 becomes 2, while a
        // negative such as -2.6 gives -2.
        return Float.valueOf(dimension + 0.5f).intValue();
    }

    protected final int getColorById(Context context, int id) {
        return context.getResources().getColor(id);
    }

    protected final boolean containsView(View view, ArrayList<ListEntry> list) {
        ListEntry temp = null;

        if (list != null && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; i++) {
                temp = list.get(i);
                // Matches by reference identity, not equals.
                if (temp.view == view) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Removes only the first entry whose view is the same object, then returns; a null list or no
     * match leaves the list unchanged.
     */
    protected final void removeView(View view, ArrayList<ListEntry> list) {
        if (list != null) {
            ListEntry temp = null;
            for (int i = 0, size = list.size(); i < size; i++) {
                temp = list.get(i);
                if (temp.view == view) {
                    list.remove(i);
                    return;
                }
            }
        }
    }
}
