package com.tormelin.reader.turner;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.tormelin.reader.layer.PageLayers;
import com.tormelin.pageswitch.ReaderView.ReaderChangeListener;
import com.tormelin.pageswitch.ViewSize;

/**
 * Contract for a page-turning renderer that ReaderView draws, feeds touches to and sizes; the MODE
 * constants name turn styles and two touch codes are declared alongside.
 */
public interface PageRenderer {

    int TOUCH_SCROLL_START = 0x64;
    int TOUCH_SCROLL_END = 0x65;

    int MODE_PAGE = 1;

    int MODE_COVER = 2;

    int MODE_SCROLL = 11;

    int MODE_SLIDE = 12;

    void draw(Canvas canvas, PageLayers layers);

    boolean onTouchEvent(MotionEvent event);

    void setSize(ViewSize size);

    void setChangeListener(ReaderChangeListener changeListener);

    /**
     * When false, ReaderView skips draw and paints the header layer directly.
     */
    boolean canTurn();
}
