/*
 * Contract for a view item on a reading page: it has a host, loads chapter data, can be cleared or
 * refreshed, and reports whether it is ready.
 */
package com.tormelin.bookread.text.readfile;

import android.view.View;

import com.tormelin.netprotocol.BaseNdData;

public interface ReadPageItem {
    View[] getChildViews();

    void setHost(ViewPage host);

    void load(BaseNdData data, long messageID, ChapterInfo chapter);

    void clear();

    boolean isReady();

    View getView();

    int getPageIndex();

    void refresh();
}
