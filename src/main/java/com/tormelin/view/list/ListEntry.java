/*
 * Holds one header or footer row: its view, its item data, and whether it is clickable.
 */
package com.tormelin.view.list;

import android.view.View;

public class ListEntry {
    public View view;
    public Object data;
    public boolean enabled;

    public ListEntry(View view, Object data, boolean enabled) {
        this.view = view;
        this.data = data;
        this.enabled = enabled;
    }
}
