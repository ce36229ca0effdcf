/*
 * Base for one drawable, touchable page layer that remembers the PagePosition it shows, a priority
 * and a soft-referenced load task; both draw entry points hand the canvas to onDraw, which
 * subclasses override.
 */
package com.tormelin.pageswitch;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.view.MotionEvent;

import com.tormelin.reader.model.PagePosition;

import java.lang.ref.SoftReference;

public abstract class PageLayer<P extends PagePosition> {

    public volatile int priority;
    public SoftReference<AsyncTask> loadTask; //加载任务

    private PagePosition page;

    public PageLayer(int width, int height) {
    }

    public void setPage(PagePosition page) {
        this.page = page;
    }

    public PagePosition getPage() {
        return page;
    }

    public void draw(Canvas canvas, int x, int y, RedrawListener redrawListener) {
        onDraw(canvas);
    }

    public void drawClipped(Canvas canvas, Rect clip, Rect dstClip, RedrawListener redrawListener) {
        onDraw(canvas);
    }

    public void release() {
    }

    protected void onDraw(Canvas canvas) {

    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Returning true makes ReaderView.handleTouch stop there, so the gesture canvas and turner
     * never see the event.
     */
    public abstract boolean onTouch(MotionEvent event);//事件消耗，不继续向下传递
}
