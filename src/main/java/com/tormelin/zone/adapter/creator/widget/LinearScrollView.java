/*
 * Keeps two child views stacked in this frame and alternates them. setData binds the start entry
 * into the front view. A posted task later binds the next entry into the back view, slides it up
 * from below while the front slides out above, then swaps the two references. The task reschedules
 * itself after each scroll, but only while there are at least two entries; attaching to the window
 * restarts it and detaching removes it. The listener hears of every view that comes into sight
 * and, once its slide-out ends, every view that leaves.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one entry of a list at a time and scrolls the next one up into place at a fixed interval.
 * Subclasses give the entry layout and bind an entry to its view.
 */
public abstract class LinearScrollView<T> extends FrameLayout {

    public interface ScrollListener {
        void onViewsShown(View... views);

        void onViewsHidden(View... views);
    }

    private final List<T> data = new ArrayList<T>();
    private int index;
    private View frontView;
    private View backView;
    private ScrollListener scrollListener;
    private float childWidthRatio = 1;
    private int intervalSeconds = 3;
    private int startDelaySeconds;
    private int animationTenths = 3;
    private int speed = 1;
    /**
     * True from setData until the first scroll runs, so a reattach before then waits the start
     * delay again.
     */
    private boolean firstScrollPending;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            scrollToNext();
        }
    };

    public LinearScrollView(Context context) {
        this(context, null);
    }

    public LinearScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getLayoutId();

    public abstract void bindItemView(T item, View view);

    public void setScrollListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * The width of an entry as a share of this view's width.
     */
    public void setChildWidthRatio(float ratio) {
        this.childWidthRatio = ratio;
    }

    /**
     * @param intervalSeconds   how long an entry stays
     * @param startDelaySeconds how long the first entry waits before scrolling
     * @param animationTenths   how long the scroll takes, in tenths of a second
     */
    public void setAnimationParams(int intervalSeconds, int startDelaySeconds, int animationTenths) {
        this.intervalSeconds = Math.max(1, intervalSeconds);
        this.startDelaySeconds = Math.max(0, startDelaySeconds);
        this.animationTenths = Math.max(1, animationTenths);
    }

    /**
     * Divides the interval, so 2 scrolls twice as often.
     */
    public void setSpeedTimer(int speed) {
        this.speed = Math.max(1, speed);
    }

    public void setData(List<T> items, int start) {
        removeCallbacks(scrollTask);
        data.clear();
        if (items != null)
            data.addAll(items);
        // Both views are made once, on the first setData, and reused afterwards, so later calls
        // only rebind them.
        if (frontView == null) {
            frontView = createItemView();
            backView = createItemView();
        }
        backView.setVisibility(INVISIBLE);
        if (data.isEmpty()) {
            frontView.setVisibility(INVISIBLE);
            return;
        }
        // Clamps the start into the list: start 10 with 4 entries gives 3, and -2 gives 0.
        index = Math.max(0, Math.min(start, data.size() - 1));
        frontView.setVisibility(VISIBLE);
        frontView.setTranslationY(0);
        bindItemView(data.get(index), frontView);
        if (scrollListener != null)
            scrollListener.onViewsShown(frontView);
        firstScrollPending = true;
        // The first scroll waits the start delay plus one interval: a delay of 2 s, an interval of
        // 3 s and speed 1 give 5000 ms.
        scheduleNext(startDelaySeconds * 1000L + getIntervalMillis());
    }

    private View createItemView() {
        View view = View.inflate(getContext(), getLayoutId(), null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(view, lp);
        return view;
    }

    private long getIntervalMillis() {
        // Integer division: an interval of 3 s gives 1500 ms at speed 2 and 428 ms at speed 7.
        return intervalSeconds * 1000L / speed;
    }

    private void scheduleNext(long delay) {
        removeCallbacks(scrollTask);
        if (data.size() > 1)
            postDelayed(scrollTask, delay);
    }

    private void scrollToNext() {
        if (data.size() < 2)
            return;
        firstScrollPending = false;
        // Wraps to the first entry after the last.
        index = (index + 1) % data.size();
        final View hidden = frontView;
        final View shown = backView;
        bindItemView(data.get(index), shown);
        int height = getHeight();
        long duration = animationTenths * 100L;
        shown.setVisibility(VISIBLE);
        // The incoming view starts one frame height below and the outgoing one ends one height
        // above. Both take animationTenths * 100 ms, 300 ms by default.
        shown.setTranslationY(height);
        shown.animate().translationY(0).setDuration(duration).start();
        hidden.animate().translationY(-height).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                hidden.setVisibility(INVISIBLE);
                if (scrollListener != null)
                    scrollListener.onViewsHidden(hidden);
            }
        }).start();
        // The references swap at once, before the animations end, so the next scroll binds into
        // the view that just slid out.
        frontView = shown;
        backView = hidden;
        if (scrollListener != null)
            scrollListener.onViewsShown(shown);
        scheduleNext(getIntervalMillis());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only a ratio strictly between 0 and 1 narrows this view: width 1000 at ratio 0.8 gives
        // an exact 800. Any other ratio keeps the parent's spec.
        if (childWidthRatio > 0 && childWidthRatio < 1) {
            int width = (int) (MeasureSpec.getSize(widthMeasureSpec) * childWidthRatio);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-arms the scroll after a reattach. scheduleNext posts nothing until setData has
        // supplied two or more entries.
        scheduleNext(firstScrollPending ? startDelaySeconds * 1000L + getIntervalMillis() : getIntervalMillis());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }
}
