/*
 * List adapter for ChapterListItem rows; each holder is built by inflating chapter_list_item and
 * passing it, with this adapter, to ChapterViewHolder, which asks the adapter about selection.
 */
package com.tormelin.zone.novelzone;

import android.content.Context;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class ChapterListAdapter extends ViewHolderAdapter<ChapterListItem, ChapterViewHolder> {

    public ChapterListAdapter(Context context) {
        super(context);
    }

    @Override
    protected ChapterViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new ChapterViewHolder(this, inflateView(R.layout.chapter_list_item));
    }
}
