/*
 * Abstracts whatever holds the laid-out pages: a CircularBuffer of TextPanel2 that can be read,
 * replaced, indexed into and cleared, plus the current page, a float offset and a page-position
 * listener.
 */
package com.tormelin.bookread.text.listener;

import com.tormelin.bookread.text.textpanel.CircularBuffer;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel2;

public interface PageController {
    TextPanel2 getCurrentPage();

    void setPage(int index, TextPanel2 page);

    void addPage(int index, TextPanel2 page);

    void clearPages();

    CircularBuffer<TextPanel2> getPageList();

    void setPageList(CircularBuffer<TextPanel2> pageSnapshot);

    float getOffset();

    void setListener(TextDraw.PagePosition pagePosition);

    TextPanel2 getPage(boolean asCurrent);
}
