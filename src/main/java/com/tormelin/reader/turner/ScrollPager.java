/*
 * Vertical continuous-scroll renderer. onScroll and onFling move the Scroller. Each onDraw paints
 * the current page shifted by offset, plus the previous or next page in the strip it uncovers,
 * then calls computeScroll to advance the animation and request another frame. Once offset passes
 * half the view height and the controller allows it, the position is rebased by one height so the
 * neighbour becomes current; with no neighbour, the view snaps back to 0.
 */
package com.tormelin.reader.turner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.reader.layer.PageLayers;
import com.tormelin.pageswitch.PageLayer;
import com.tormelin.pageswitch.RedrawListener;
import com.tormelin.pageswitch.ScrollController;

public class ScrollPager extends BaseScrollPager {

    /**
     * Vertical shift of the current page in pixels: positive reveals the previous page above,
     * negative reveals the next page below.
     */
    int offset = 0;
    /**
     * Set while a snap back to 0 runs; scroll and fling gestures are ignored until computeScroll
     * sees the scroller finish.
     */
    private boolean snapping = false;
    Rect drawRect = new Rect();

    public ScrollPager(Context context, ScrollController controller, RedrawListener redrawListener) {
        super(context, controller, redrawListener);
    }

    //回弹到当前页
    private void startSnap() {
        snapping = true;
        scroller.forceFinished(true);
        // Scrolls by minus the current Y so it lands on 0; for example, currY 120 animates by
        // -120.
        scroller.startScroll(0, scroller.getCurrY(), 0, -scroller.getCurrY());
    }

    //手指抬起时若该方向没有可翻的页，则回弹
    private boolean trySnap(MotionEvent e1, MotionEvent e2) {
        // A positive delta means the finger moved down, toward the previous page.
        int deltaY = (int) (e2.getY() - e1.getY());
        if ((e2.getAction() == MotionEvent.ACTION_UP || e2.getAction() == MotionEvent.ACTION_CANCEL)) {
            // Because && binds tighter than ||, this reads: down with no previous page, or up with
            // no next page. A zero delta never snaps.
            if (deltaY > 0 && !canScrollPrev() || deltaY < 0 && !canScrollNext()) {
                startSnap();
                controller.onScrollEnd(deltaY > 0 ? ScrollController.DIRECTION_PREV : ScrollController.DIRECTION_NEXT);
                redrawListener.onRedraw();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
                           float velocityX, float velocityY) {

        if (snapping) {
            return false;
        }

        if (trySnap(e1, e2)) {
            return true;
        }

        // Stops any running motion so the fling starts from the present position.
        scroller.forceFinished(true);

        // The cast applies before doubling (1500.7 becomes 1500, then 3000); X is pinned to 0, and
        // Y is unbounded, so computeScroll handles the limits.
        scroller.fling(scroller.getCurrX(),
                scroller.getCurrY(), (int) velocityX, (int) velocityY * 2, 0, 0, Integer.MIN_VALUE,
                Integer.MAX_VALUE);

        redrawListener.onRedraw();

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {

        if (snapping) {
            return false;
        }

        if (trySnap(e1, e2)) {
            return true;
        }

        notifyChange();

        // abortAnimation jumps to the final position, so the new step starts where the previous
        // target ended and no distance is lost.
        scroller.abortAnimation();


        Logger.d("remainDistance:" + (scroller.getFinalY() - scroller.getCurrY()) + ",distanceY:" + distanceY);

        // GestureDetector distances are previous minus current, so negating them follows the
        // finger: dragging down makes Y, and so offset, grow.
        scroller.startScroll(scroller.getCurrX(),
                scroller.getCurrY(), (int) -distanceX, (int) -distanceY);
        redrawListener.onRedraw();

        return true;

    }

    protected void onScrolled(float velocityY) {
    }

    /**
     * Runs at the end of each onDraw, so every frame advances the animation one step and asks for
     * the next frame.
     */
    public void computeScroll() {
        if (size == null) {
            return;
        }
        // At rest: if the page is left displaced toward a missing neighbour, snap back. Otherwise
        // no redraw is requested, which ends the frame loop.
        if (!scroller.computeScrollOffset()) {
            snapping = false;
            if (offset < 0 && !canScrollNext() || offset > 0 && !canScrollPrev()) {
                startSnap();
                redrawListener.onRedraw();
            }
            return;
        }

        // The remaining distance gives the direction of motion; negative means still moving up,
        // toward the next page.
        int deltaY = scroller.getFinalY() - scroller.getCurrY();
        offset = scroller.getCurrY();

        if (!snapping) {

            //滑过半页时切换到相邻页
            if (deltaY < 0) {

                // With height 1000 and offset -520 while a next page exists, offset becomes 480,
                // so the old next page is now current; the controller is told, and scrolling
                // resumes from 480 with the same remaining distance.
                if (offset < -size.height / 2 && canScrollNext()) {
                    scroller.forceFinished(true);
                    offset += size.height;
                    controller.onScrollStart(ScrollController.DIRECTION_NEXT);
                    scroller.startScroll(scroller.getCurrX(),
                            offset, 0, deltaY);
                } else if (offset < -size.height && !canScrollNext()) {
                    scroller.forceFinished(true);
                }

            } else if (deltaY > 0) {
                // Mirror of the next-page case: offset 520 becomes -480 when a previous page
                // exists.
                if (offset > size.height / 2 && canScrollPrev()) {
                    scroller.forceFinished(true);
                    offset -= size.height;
                    controller.onScrollStart(ScrollController.DIRECTION_PREV);
                    scroller.startScroll(scroller.getCurrX(),
                            offset, 0, deltaY);
                } else if (offset > size.height && !canScrollPrev()) {
                    scroller.forceFinished(true);
                }

            }
        }

        redrawListener.onRedraw();
    }

    @Override
    public void onDraw(Canvas canvas, PageLayers layers) {

        if(size == null) {
            return;
        }
        drawRect.set(0, 0, size.width, size.height);
        // Clip bounds are in translated page coordinates. For height 1000 and offset -300, rows
        // 300 to 1000 show at screen rows 0 to 700; for offset 200, rows 0 to 800 show at screen
        // rows 200 to 1000.
        int topClip = Math.max(0, -offset);
        int bottomClip = Math.min(size.height - offset, size.height);

        {
            //显示当前页
            canvas.save();
            canvas.translate(0, offset);
            canvas.clipRect(0, topClip, size.width, bottomClip);

            // The header layer is drawn as the current page.
            PageLayer current = layers.getHeaderLayer();

            drawLayer(current, canvas, drawRect, drawRect);
            canvas.restore();
        }

        if (offset > 0) {
            //上一页
            canvas.save();
            // Places the previous page so its bottom meets the current page's top. With offset
            // 200, translating by -800 puts its last 200 rows at screen rows 0 to 200.
            canvas.translate(0, -size.height + offset);
            canvas.clipRect(0, getViewHeight() - offset, size.width, getViewHeight());

            PageLayer next = layers.getContentLayer();

            drawLayer(next, canvas, drawRect, drawRect);
            canvas.restore();

        }

        if (offset < 0) {
            //下一页
            canvas.save();
            // Places the next page just below the current one. With offset -300, translating by
            // 700 puts its first 300 rows at screen rows 700 to 1000.
            canvas.translate(0, size.height + offset);
            canvas.clipRect(0, 0, size.width, -offset);

            PageLayer footer = layers.getFooterLayer();

            drawLayer(footer, canvas, drawRect, drawRect);
            canvas.restore();

        }

        // Drawing uses the offset from the previous step, and the new one takes effect next frame.
        computeScroll();
    }

    /**
     * Double taps and confirmed single taps are left unconsumed.
     */
    @Override
    public boolean onDoubleTap(MotionEvent event) {return false;}

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {return false;}

    @Override
    public boolean onSingleTapConfirmed (MotionEvent event){return false;}

}
