/*
 * Shared base for gesture-driven page renderers. Touches pass to a GestureDetector that calls this
 * object back. A Scroller holds the current scroll position, and the ScrollController says whether
 * a previous or next page exists. Subclasses supply onDraw and the scroll and fling callbacks.
 * Through redrawListener they ask the host for another frame, and notifyChange reports page
 * movement to the listener that ReaderView installs via setChangeListener.
 */
package com.tormelin.reader.turner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.tormelin.reader.layer.PageLayers;
import com.tormelin.pageswitch.PageLayer;
import com.tormelin.pageswitch.RedrawListener;
import com.tormelin.pageswitch.ReaderView.ReaderChangeListener;
import com.tormelin.pageswitch.ScrollController;
import com.tormelin.pageswitch.ViewSize;

public abstract class BaseScrollPager implements PageRenderer, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    /**
     * Package-private so ScrollPager, in the same package, can drive and read it directly.
     */
    Scroller scroller;
    protected ViewSize size;
    protected RedrawListener redrawListener;

    private ReaderChangeListener pageChangeListener;
    protected final ScrollController controller;
    private final GestureDetector gestureDetector;

    public BaseScrollPager(Context context, ScrollController controller, RedrawListener redrawListener) {
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, this);
        this.controller = controller;
        this.redrawListener = redrawListener;
    }

    @Override
    public void draw(Canvas canvas, PageLayers layers) {
        onDraw(canvas, layers);
    }

    protected void onDraw(Canvas canvas, PageLayers layers) {}

    @Override
    public void setChangeListener(ReaderChangeListener listener) {
        this.pageChangeListener = listener;
    }

    @Override
    public void setSize(ViewSize size) {
        // The object is stored, not copied, so later changes to the ViewSize fields are seen here.
        this.size = size;
    }

    protected void notifyChange() {
        if (pageChangeListener != null) {
            pageChangeListener.onChange();
        }
    }

    protected boolean canScrollNext() {
        return controller.canScrollTo(ScrollController.DIRECTION_NEXT);
    }

    protected boolean canScrollPrev() {
        return controller.canScrollTo(ScrollController.DIRECTION_PREV);
    }

    /**
     * The src rect is passed as the layer's clip and dst as its destination clip, with this
     * pager's redraw listener.
     */
    protected void drawLayer(PageLayer layer, Canvas canvas, Rect src, Rect dst) {
        layer.drawClipped(canvas, src, dst, redrawListener);
    }

    /**
     * Needs setSize first; until then size is null.
     */
    protected int getViewHeight() {
        return size.height;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean canTurn() {
        // Always true, so ReaderView draws through this renderer rather than the header layer
        // alone.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Claiming the down event makes ReaderView.handleTouch report the gesture start as
        // consumed.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // False lets single taps go unconsumed by the pager.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }
}
