/*
 * Asks the adapter to rebind only the rows currently on screen when the layout manager can report
 * them, and otherwise to rebind all rows.
 */
package com.tormelin.zone.adapter.creator;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Rebinds the rows a RecyclerView shows, so that they pick up a new theme.
 */
public class RecyclerViewRefresher {

    public static void refreshVisibleItems(RecyclerView recyclerView) {
        if (recyclerView == null || recyclerView.getAdapter() == null)
            return;
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int first = manager.findFirstVisibleItemPosition();
            int last = manager.findLastVisibleItemPosition();
            // NO_POSITION means nothing is laid out, and then the full refresh below runs. With
            // first 3 and last 7, the five rows starting at 3 are rebound.
            if (first != RecyclerView.NO_POSITION && last >= first) {
                adapter.notifyItemRangeChanged(first, last - first + 1);
                return;
            }
        }
        adapter.notifyDataSetChanged();
    }
}
