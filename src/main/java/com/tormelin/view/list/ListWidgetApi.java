/*
 * List widget contract for a ListView: header and footer rows with optional data and clickability,
 * a loading footer switched by addMetaFooter and removeMetaFooter, plus scroll, click, divider and
 * selection pass-throughs.
 */
package com.tormelin.view.list;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.view.ViewWidget;

public interface ListWidgetApi extends ViewWidget<ListView> {

    boolean isFooterView(View footerView);

    void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener);

    void setDividerHeight(int height);

    void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

    /**
     * Passing enabled as false makes the row unclickable through HeaderFooterAdapter.isEnabled.
     */
    void addHeaderView(View headerView, Object data, boolean enabled);

    void addHeaderView(View headerView);

    void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener);

    int getVisibility();

    void removeMetaFooter();

    boolean isHeaderView(View footerView);

    void addFooterView(View footerView);

    void setDivider(Drawable divider);

    void removeFooterView(View footerView);

    /**
     * Reports whether the loading footer is attached to the list.
     */
    boolean isFooterShown();

    void setSelection(int position);

    void addMetaFooter();

    void addFooterView(View footerView, Object data, boolean enabled);

    void removeHeaderView(View headerView);

    void setAdapter(ListAdapter adapter);
}
