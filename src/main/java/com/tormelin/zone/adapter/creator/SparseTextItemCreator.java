/*
 * Base class for layout-based FormChildItem creators. It gives subclasses a boundItem field and a
 * SparseArray text cache that is static, so every subclass and instance shares it.
 */
package com.tormelin.zone.adapter.creator;

import android.annotation.SuppressLint;
import android.util.SparseArray;

import com.tormelin.zone.adapter.FormChildItem;

@SuppressLint("NewApi")
public abstract class SparseTextItemCreator<T extends ViewHolder> extends LayoutItemCreator<T, FormChildItem> {

    static SparseArray<CharSequence> textCache = new SparseArray<CharSequence>();

    public SparseTextItemCreator(int layoutRes) {
        super(layoutRes);
    }

    protected FormChildItem boundItem;
}
