/*
 * Called by ListViewWidget when scrolling reaches the end while its loading footer shows.
 */
package com.tormelin.view.list;

public interface OnLoadMoreListener {
    void onLoadMore();
}
