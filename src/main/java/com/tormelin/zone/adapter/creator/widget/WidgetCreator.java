package com.tormelin.zone.adapter.creator.widget;

import com.tormelin.zone.style.view.FormView;

import java.util.ArrayList;

/**
 * Holds the widget form views of one style adapter, so that they are destroyed together when the
 * adapter is released.
 */
public class WidgetCreator {

    private final ArrayList<FormView> widgets = new ArrayList<FormView>();

    public void release() {
        for (FormView widget : widgets) {
            widget.destroy();
        }
        widgets.clear();
    }
}
