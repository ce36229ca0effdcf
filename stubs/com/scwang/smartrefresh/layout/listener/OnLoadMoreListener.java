/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout): called when the content is
 * pulled up at its end to load more.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
