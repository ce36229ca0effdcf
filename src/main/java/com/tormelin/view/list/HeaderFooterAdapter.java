/*
 * Wraps a ListAdapter so header rows come before its items and footer rows after, giving a
 * ListView one flat position range. Each position-based method subtracts the header count, then
 * compares with the wrapped count to choose between a wrapped item and a footer. Header and footer
 * lists are held by reference, so the owner's edits to them show up here directly. The enabled
 * state of header and footer rows is cached in allItemsEnabled and recomputed after each removal.
 */
package com.tormelin.view.list;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

public class HeaderFooterAdapter implements WrapperListAdapter, Filterable {

    private ListAdapter wrappedAdapter;
    /**
     * Fixed at construction; getFilter checks it before casting the wrapped adapter.
     */
    private boolean filterable;

    private ArrayList<ListEntry> headerItems;
    private ArrayList<ListEntry> footerItems;

    /**
     * True when no header or footer entry is disabled; areAllItemsEnabled combines it with the
     * wrapped adapter's answer.
     */
    private boolean allItemsEnabled;

    public HeaderFooterAdapter(ListAdapter adapter, ArrayList<ListEntry> headerItems, ArrayList<ListEntry> footerItems) {
        wrappedAdapter = adapter;
        filterable = adapter instanceof Filterable;

        this.headerItems = headerItems;
        this.footerItems = footerItems;

        allItemsEnabled = checkAllEnabled(headerItems) && checkAllEnabled(footerItems);
    }

    /**
     * A null or empty list counts as all enabled; a single disabled entry makes the result false.
     */
    private boolean checkAllEnabled(ArrayList<ListEntry> items) {
        boolean areAllItemsEnabled = true;

        if (items != null) {
            for (ListEntry entry : items) {
                if (!entry.enabled) {
                    areAllItemsEnabled = false;
                }
            }
        }

        return areAllItemsEnabled;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With no wrapped adapter this answers true, whatever the header and footer flags are.
        return wrappedAdapter == null || (allItemsEnabled && wrappedAdapter.areAllItemsEnabled());
    }

    public int footerCount() {
        return footerItems == null ? 0 : footerItems.size();
    }

    public int headerCount() {
        return headerItems == null ? 0 : headerItems.size();
    }

    /**
     * Compares views by identity, refreshes the cached enabled flag after a removal, and returns
     * whether anything was removed; footerItems must be non-null.
     */
    public boolean removeFooter(View view) {
        boolean removed = false;
        ListEntry temp = null;
        for (int i = 0; i < footerItems.size(); i++) {
            temp = footerItems.get(i);
            if (temp.view == view) {
                footerItems.remove(i);

                allItemsEnabled = checkAllEnabled(headerItems) && checkAllEnabled(footerItems);

                removed = true;
            }
        }

        return removed;
    }

    /**
     * Header counterpart of removeFooter, with the same identity match and flag refresh;
     * headerItems must be non-null.
     */
    public boolean removeHeader(View view) {
        boolean removed = false;
        ListEntry temp = null;
        for (int i = 0; i < headerItems.size(); i++) {
            temp = headerItems.get(i);
            if (temp.view == view) {
                headerItems.remove(i);

                allItemsEnabled = checkAllEnabled(headerItems) && checkAllEnabled(footerItems);

                removed = true;
            }
        }

        return removed;
    }

    @Override
    public int getCount() {
        if (wrappedAdapter != null) {
            // Example: 2 headers, 5 wrapped items and 1 footer give 8 positions: 0-1 are headers,
            // 2-6 are wrapped items 0-4, and 7 is the first footer.
            return headerCount() + footerCount() + wrappedAdapter.getCount();
        } else {
            return headerCount() + footerCount();
        }
    }

    @Override
    public Filter getFilter() {
        if (filterable) {
            return ((Filterable) wrappedAdapter).getFilter();
        } else {
            return null;
        }
    }

    @Override
    public Object getItem(int position) {
        int adjustedPosition = position;
        int headerCount = headerCount();

        Object item = null;

        // In that layout position 7 gives adjustedPosition 5, which is not below the wrapped count
        // 5, so the data of footer index 0 is returned.
        if (wrappedAdapter != null && position >= headerCount) {
            adjustedPosition = position - headerCount;

            int count = wrappedAdapter.getCount();
            if (adjustedPosition >= count && footerItems != null) {
                item = footerItems.get(adjustedPosition - count).data;
            } else {
                item = wrappedAdapter.getItem(adjustedPosition);
            }
        } else if (position < headerCount && headerItems != null) {
            // Header rows yield their stored data object; with no wrapped adapter, positions past
            // the headers yield null.
            item = headerItems.get(position).data;
        }

        return item;
    }

    @Override
    public long getItemId(int position) {
        int adjustedPosition = position;
        int headerCount = headerCount();

        // Header and footer rows report -1; only wrapped items pass through their own id.
        long itemId = -1;
        if (wrappedAdapter != null && position >= headerCount) {
            adjustedPosition = position - headerCount;

            if (adjustedPosition < wrappedAdapter.getCount()) {
                itemId = wrappedAdapter.getItemId(adjustedPosition);
            }
        }

        return itemId;
    }

    @Override
    public int getItemViewType(int position) {
        int adjustedPosition = position;
        int headerCount = headerCount();

        // -2 is ListView's header-or-footer view type, which keeps these rows out of view
        // recycling.
        int type = -2;
        if (wrappedAdapter != null && position >= headerCount) {
            adjustedPosition = position - headerCount;

            if (adjustedPosition < wrappedAdapter.getCount()) {
                type = wrappedAdapter.getItemViewType(adjustedPosition);
            }

        }

        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int adjustedPosition = position;
        int headerCount = headerCount();

        View view = null;

        // Header and footer views are returned as stored and never get convertView; only wrapped
        // items receive it for reuse.
        if (wrappedAdapter != null && position >= headerCount) {
            adjustedPosition = position - headerCount;

            int count = wrappedAdapter.getCount();
            if (adjustedPosition >= count) {
                if (footerItems != null) {
                    view = footerItems.get(adjustedPosition - count).view;
                }
            } else {
                view = wrappedAdapter.getView(adjustedPosition, convertView, parent);
            }
        } else if (position < headerCount) {
            view = headerItems.get(position).view;
        } else if (footerItems != null) {
            view = footerItems.get(position - headerCount).view;
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        // Header and footer rows use the negative type, which is not counted, so the count comes
        // from the wrapped adapter alone.
        return wrappedAdapter != null ? wrappedAdapter.getViewTypeCount() : 1;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter != null ? wrappedAdapter.hasStableIds() : false;
    }

    @Override
    public boolean isEmpty() {
        // Only the wrapped adapter decides emptiness; headers and footers do not count.
        return wrappedAdapter == null || wrappedAdapter.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        int adjustedPosition = position;
        int headerCount = headerCount();

        // Stays true for positions no branch covers, such as footer positions when there is no
        // wrapped adapter.
        boolean enabled = true;

        if (wrappedAdapter != null && position >= headerCount) {
            adjustedPosition = position - headerCount;

            int count = wrappedAdapter.getCount();
            if (adjustedPosition >= count && footerItems != null) {
                try {
                    enabled = footerItems.get(adjustedPosition - count).enabled;
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    enabled = false;
                }
            } else {
                enabled = wrappedAdapter.isEnabled(adjustedPosition);
            }
        } else if (position < headerCount && headerItems != null) {
            enabled = headerItems.get(position).enabled;
        }

        return enabled;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Observers are passed only to the wrapped adapter, so they hear its data changes, not
        // header or footer edits.
        if (wrappedAdapter != null) {
            wrappedAdapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (wrappedAdapter != null && observer != null) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }
    }

}
