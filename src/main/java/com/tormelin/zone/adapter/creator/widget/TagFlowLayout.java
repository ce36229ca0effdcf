/*
 * Rebuilds its children from the adapter whenever an adapter is set or its data replaced. Each
 * rebuild creates every tag view anew and wires each one to report its own position and entry on
 * click.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout whose tags come from a TagAdapter; a tap on a tag goes to the OnTagClickListener.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener<T> {
        boolean onTagClick(View view, int position, T element, FlowLayout parent);
    }

    private TagAdapter adapter;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter must not be null. The listener is registered first and the tags are then built,
     * so they show at once and later setData calls rebuild them.
     */
    public void setAdapter(TagAdapter adapter) {
        this.adapter = adapter;
        adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                buildTags();
            }
        });
        buildTags();
    }

    public TagAdapter getAdapter() {
        return adapter;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.onTagClickListener = listener;
    }

    private void buildTags() {
        // Clears all children first, so a rebuild never keeps views from the previous data.
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final Object item = adapter.getItem(i);
            final View tagView = adapter.getView(this, i, item);
            tagView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after the tags were
                    // built still receives taps.
                    if (onTagClickListener != null)
                        onTagClickListener.onTagClick(tagView, position, item, TagFlowLayout.this);
                }
            });
            addView(tagView);
        }
    }
}
