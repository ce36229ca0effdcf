/*
 * RecyclerView subclass for the shelf grid that adds no behaviour; its constructors pass their
 * arguments straight to RecyclerView so it can be built in code or inflated from layout.
 */
package com.tormelin.bookshelf;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 书架网格列表
 */
public class BookShelfRecyclerView extends RecyclerView {

    public BookShelfRecyclerView(Context context) {
        super(context);
    }

    public BookShelfRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
