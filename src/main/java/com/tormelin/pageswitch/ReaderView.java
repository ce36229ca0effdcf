/*
 * Hosts the reader surface. Each frame it draws the gesture canvas, then the active PageRenderer,
 * or only the header layer when there is no turner or it cannot turn. Touches go to the header
 * layer, then the gesture canvas, then the turner, stopping at the first that consumes them.
 * setSize and setTurner may come in either order, since each one hands the size to the turner.
 * setSize must have run before a single tap is confirmed, because isInCenter reads size.
 */
package com.tormelin.pageswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tormelin.gesture.GestureCanvas;
import com.tormelin.gesture.ZoomController;
import com.tormelin.reader.layer.PageLayers;
import com.tormelin.reader.turner.PageRenderer;
import com.tormelin.reader.turner.ScrollPager;

public class ReaderView {

    private ViewSize size;
    private RedrawListener listener;
    private PageLayers layers;

    private ReaderChangeListener changeListener;
    GestureCanvas pageCanvas;
    PageRenderer turner;

    public ReaderView(Context context, PageLayers layers, final RedrawListener listener, ReaderChangeListener changeListener, final ReaderTapListener tapListener) {
        this.layers = layers;
        // The zoom controller gets the same redraw listener, so zoom changes ask the host to
        // redraw.
        pageCanvas = new ZoomController(context, listener);
        pageCanvas.setGestureListener(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (isInCenter((int) e.getX(), (int) e.getY())) {
                    tapListener.onCenterTap();
                }
                // The result of super is returned, so the centre-tap callback does not change
                // whether the tap counts as handled.
                return super.onSingleTapConfirmed(e);
            }
        });

        this.listener = listener;
        this.changeListener = changeListener;
    }

    /**
     * True only strictly inside the middle third on both axes. For example, width 1000 gives
     * bounds 333 and 666 after integer division, so x = 333 is outside.
     */
    private boolean isInCenter(int x, int y) {
        int width = size.width;
        int height = size.height;
        if (x < width * 2 / 3 && x > width / 3 && y < height * 2 / 3 && y > height / 3) {
            return true;
        }

        return false;
    }

    public int getTurnMode() {
        // Stays 0 with no turner; any turner that is not a ScrollPager reports MODE_PAGE.
        int mode = 0;
        if (turner != null) {
            if(turner instanceof ScrollPager) {
                mode = PageRenderer.MODE_SCROLL;
            } else {
                mode = PageRenderer.MODE_PAGE;
            }
        }
        return mode;
    }

    public void drawPage(Canvas canvas) {

        // The save/restore pair keeps any transform or clip set by the canvas or turner from
        // leaking to later drawing.
        canvas.save();

        pageCanvas.draw(canvas);
        if(turner != null && turner.canTurn()) {
            turner.draw(canvas, layers);
        } else {
            layers.getHeaderLayer().draw(canvas, 0, 0, listener);
        }
        canvas.restore();

    }

    public boolean handleTouch(MotionEvent event) {

        // The header layer gets first refusal, then gestures such as zoom, and only then does the
        // turner page.
        if (layers.getHeaderLayer().onTouch(event)) {
            return true;
        }
        if (pageCanvas.onTouchEvent(event)) {
            return true;
        }
        if(turner != null) {
            return turner.onTouchEvent(event);
        }
        return false;
    }

    /**
     * turner must not be null, since its change listener is set right away.
     */
    public void setTurner(PageRenderer turner) {
        this.turner = turner;
        turner.setChangeListener(changeListener);

        if (size != null) {
            turner.setSize(size);
        }
    }

    public void setSize(ViewSize size) {
        this.size = size;
        // A turner set later receives the size in setTurner.
        if (turner != null) {
            turner.setSize(size);
        }

        // The gesture canvas is always resized, whether or not a turner exists yet.
        pageCanvas.setSize(size.width, size.height);
    }

    public interface ReaderChangeListener {
        void onChange();
    }

    public interface ReaderTapListener {
        void onCenterTap();
    }
}
