/*
 * Wraps a ListView inside a RefreshLayout so a list gets pull-to-refresh from the parent and a
 * load-more call when it is scrolled to its end. The constructor builds a ListView with one fixed
 * footer row, registers itself as the parent's header refresh listener and adds the list as a
 * full-size child. Every scroll callback passes through an internal listener that first forwards
 * to any external listener and then decides whether to call onLoadMore. Extra header and footer
 * views are collected in lists, and setAdapter wraps the given adapter in HeaderFooterAdapter
 * along with those lists. Parent methods that would bypass this wiring are overridden to throw,
 * and callers use the renamed wrappers instead.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.view.list.HeaderFooterAdapter;
import com.tormelin.view.list.ListEntry;

import java.util.ArrayList;

/**
 * Acts as its own RefreshGroup.RefreshListener and forwards refresh and scroll-offset events to
 * the RefreshListListener set by setOnRefreshListListener.
 */
public class RefreshListLayout extends RefreshLayout implements RefreshGroup.RefreshListener {
    private ListAdapter adapter;
    private ListView listView;
    /**
     * The footer row that is actually attached to the ListView; its presence is what
     * isFooterAttached reports and what gates load-more. Entries in footerViews are separate and
     * only reach the list through the adapter.
     */
    private View footerView2;
    /**
     * Entries are matched by view identity, and adding does not check for duplicates.
     */
    private ArrayList<ListEntry> headerViews, footerViews;
    private RefreshListListener refreshListener;
    private AbsListView.OnScrollListener externalScrollListener;
    /**
     * Item count at which onLoadMore last fired while the list stayed at its end; -1 means none
     * has fired, so the next arrival at the end fires.
     */
    private int loadMoreTotal = -1;

    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (null != externalScrollListener) {
                externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // This fires once per reach of the end, and again once the item count changes or the
            // list is scrolled away and back. totalItemCount includes the footer row:
            // with first 5, visible 5 and total 10, 5 + 5 >= 10 triggers.
            boolean atEnd = isFooterAttached() // 如果尾部已经被添加
                    && totalItemCount > listView.getFooterViewsCount() // 最后一条可用
                    && firstVisibleItem + visibleItemCount >= totalItemCount; // 已经拖动到最后一条之后
            // Example: at total 10 the call fires and stores 10. Later callbacks at 10 do nothing,
            // and once loading grows the count to 20, the check 20 != 10 fires again.
            if (!atEnd) {
                loadMoreTotal = -1;
            } else if (totalItemCount != loadMoreTotal && null != refreshListener) {
                loadMoreTotal = totalItemCount;
                refreshListener.onLoadMore();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (null != externalScrollListener) {
                externalScrollListener.onScrollStateChanged(view, scrollState);
            }
        }
    };

    public RefreshListLayout(Context context) {
        this(context, null);
    }

    public RefreshListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the parent directly because this class's own setMode override throws; the listener
        // registration below does the same for the same reason. The value 3 matches
        // enableFooterMode.
        super.setMode(3);
        super.setOnHeaderViewRefreshListener(this);

        // The lists must exist before any add call can be made on them.
        initLayout();
        removeErrorViewInit();
    }

    private void initLayout() {
        headerViews = new ArrayList<>();
        footerViews = new ArrayList<>();
    }

    private void removeErrorViewInit() {
        inflateFooter();
        // The footer must be inflated first, because setupListView attaches it to the new list.
        setupListView();
    }

    private void addViewInfo(View view, Object data, boolean selectable, ArrayList<ListEntry> list) {
        if (null != list) {
            list.add(new ListEntry(view, data, selectable));
            // Only redraws; it does not rebuild the adapter wrapper.
            invalidate();
        }
    }

    private boolean containsView(View view, ArrayList<ListEntry> list) {
        if (null != list && list.size() > 0) {
            for (int i = 0, size = list.size(); i < size; ++i) {
                // Compares by reference, not equals, so only the same View instance counts.
                if (list.get(i).view == view) {
                    return true;
                }
            }
        }
        return false;
    }

    private void inflateFooter() {
        // Inflated without a parent, so the root's XML layout params are not applied here.
        footerView2 = View.inflate(getContext(), R.layout.meta_footer, null);
    }

    private void setupListView() {
        listView = new ListView(getContext());
        listView.setDrawSelectorOnTop(false);
        listView.setScrollingCacheEnabled(false);
        // A fully transparent selector and a zero cache color hint keep pressed and scrolling rows
        // from painting a solid color.
        listView.setSelector(new ColorDrawable(0));
        listView.setFadingEdgeLength(0);
        listView.setCacheColorHint(0);
        listView.setFooterDividersEnabled(true);
        listView.setHeaderDividersEnabled(true);
        // Added before any adapter is set, so the footer row exists from the start and counts
        // toward totalItemCount in onScroll.
        listView.addFooterView(footerView2);
        // Only this internal listener is set on the list. Outside code hooks in through
        // setOnExternalScrollListener, so load-more detection keeps running.
        listView.setOnScrollListener(scrollListener);

        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        addView(listView, flp);
    }

    private void removeViewInfo(View view, ArrayList<ListEntry> list) {
        if (null != list) {
            int size = list.size();
            for (int index = 0; index < size; index++) {
                ListEntry entry = list.get(index);
                if (entry.view == view) {
                    // Removes only the first matching entry and stops, so a view added twice needs
                    // two calls.
                    list.remove(index);
                    invalidate();
                    break;
                }
            }
        }
    }

    /**
     * 恢复底部状态
     */
    public void restoreFooter() {
        // Adds the footer back only when the list has no footer at all, so repeated calls never
        // attach footerView2 twice.
        if (null != listView && listView.getFooterViewsCount() == 0 && footerView2 != null) {
            listView.addFooterView(footerView2);
        }
    }

    public void addFooterView(View v) {
        addFooterViewWithData(v, null, true);
    }

    public void addFooterViewWithData(View v, Object data, boolean selectable) {
        addViewInfo(v, data, selectable, footerViews);
    }

    public void addHeaderView(View v) {
        addHeaderViewWithData(v, null, true);
    }

    public void addHeaderViewWithData(View v, Object data, boolean selectable) {
        addViewInfo(v, data, selectable, headerViews);
    }

    public void startHeaderRefresh() {
        // Goes to the parent because this class overrides refreshHeader to throw.
        super.refreshHeader();
    }

    public void completeHeaderRefresh() {
        // Goes to the parent because this class overrides stopHeaderRefresh to throw.
        super.stopHeaderRefresh();
    }

    public void disableRefreshMode() {
        super.setMode(0);
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public boolean isFooterAttached() {
        // Counts any ListView footer, and in this class only footerView2 is ever added as one.
        return null != listView && listView.getFooterViewsCount() != 0 && footerView2 != null;
    }

    public boolean containsFooterView(View view) {
        return containsView(view, footerViews);
    }

    public boolean containsHeaderView(View view) {
        return containsView(view, headerViews);
    }

    public boolean isHeaderRefreshing2() {
        // Goes to the parent because this class overrides isHeaderRefreshing to throw.
        return super.isHeaderRefreshing();
    }

    public void enableFooterMode() {
        super.setMode(3);
    }

    /**
     * @deprecated Required method doFooterViewRefresh was deprecated.
     */
    @Deprecated
    @Override
    public void refreshFooter() {
        throw new UnsupportedOperationException("Required method doFooterViewRefresh was deprecated.");
    }

    public void removeFooter() {
        if (null != listView && listView.getFooterViewsCount() != 0 && footerView2 != null) {
            // After removal isFooterAttached returns false, so onScroll stops triggering load-more
            // until restoreFooter runs.
            listView.removeFooterView(footerView2);
        }
    }

    /**
     * @deprecated Required method doFooterViewRefreshComplete was deprecated.
     */
    @Deprecated
    @Override
    public void stopFooterRefresh() {
        throw new UnsupportedOperationException("Required method doFooterViewRefreshComplete was deprecated.");
    }

    public void removeFooterView(View view) {
        removeViewInfo(view, footerViews);
    }

    /**
     * @deprecated Required method doHeaderViewRefresh was deprecated.
     */
    @Deprecated
    @Override
    public void refreshHeader() {
        throw new UnsupportedOperationException("Required method doHeaderViewRefresh was deprecated.");
    }

    public void removeHeaderView(View view) {
        removeViewInfo(view, headerViews);
    }

    /**
     * @deprecated Required method doHeaderViewRefreshComplete was deprecated.
     */
    @Deprecated
    @Override
    public void stopHeaderRefresh() {
        throw new UnsupportedOperationException("Required method doHeaderViewRefreshComplete was deprecated.");
    }

    @Override
    public void onRefresh() {
        // Called by the parent for header refresh; the event is dropped when no listener is set.
        if (null != refreshListener) {
            refreshListener.onRefresh();
        }
    }

    @Override
    public void onScrollChanged(int y) {
        if (null != refreshListener) {
            refreshListener.onScrollChanged(y);
        }
    }

    public void setAdapter(ListAdapter a) {
        if (null != listView) {
            if (null != a) {
                // A null adapter clears the list instead of being wrapped; the header and footer
                // lists are passed along with each new wrapper.
                adapter = new HeaderFooterAdapter(a, headerViews, footerViews);
            } else {
                adapter = null;
            }
            listView.setAdapter(adapter);
        }
    }

    public void setDivider(Drawable d) {
        if (null != listView) {
            listView.setDivider(d);
        }
    }

    public void setDividerHeight(int height) {
        if (null != listView) {
            listView.setDividerHeight(height);
        }
    }

    @Override
    public void setMode(int mode) {
        // Mode changes go through enableFooterMode and disableRefreshMode, which call the parent
        // directly.
        throw new UnsupportedOperationException("Required method setMode was deprecated.");
    }

    public void setOnExternalScrollListener(AbsListView.OnScrollListener l) {
        // Passing null detaches the external listener; the internal listener keeps running either
        // way.
        externalScrollListener = l;
    }

    /**
     * @deprecated Required method setOnFooterViewRefreshListener was deprecated.
     */
    @Deprecated
    @Override
    public void setOnFooterViewRefreshListener(RefreshGroup.RefreshListener listener) {
        throw new UnsupportedOperationException("Required method setOnFooterViewRefreshListener was deprecated.");
    }

    /**
     * @deprecated Required method setOnHeaderViewRefreshListener was deprecated.
     */
    @Deprecated
    @Override
    public void setOnHeaderViewRefreshListener(RefreshGroup.RefreshListener listener) {
        throw new UnsupportedOperationException("Required method setOnHeaderViewRefreshListener was deprecated.");
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        if (null != listView) {
            listView.setOnItemClickListener(listener);
        }
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        if (null != listView) {
            listView.setOnItemLongClickListener(listener);
        }
    }

    public void setOnRefreshListListener(RefreshListListener listener) {
        // Replacing the listener does not reset loadMoreTotal.
        refreshListener = listener;
    }

    /**
     * @deprecated Required method isFooterViewRefresh was deprecated.
     */
    @Deprecated
    @Override
    public boolean isFooterRefreshing() {
        throw new UnsupportedOperationException("Required method isFooterViewRefresh was deprecated.");
    }

    /**
     * @deprecated Required method isHeaderViewRefresh was deprecated.
     */
    @Deprecated
    @Override
    public boolean isHeaderRefreshing() {
        throw new UnsupportedOperationException("Required method isHeaderViewRefresh was deprecated.");
    }

    /**
     * onRefresh and onScrollChanged come from the parent's refresh events, while onLoadMore comes
     * from reaching the list's end.
     */
    public interface RefreshListListener extends RefreshGroup.RefreshListener {
        void onLoadMore();
    }
}
