package com.tormelin.bookshelf;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * The floating ball in its own window (gravity bottom-right, so x is the distance from the right
 * edge). It can be tucked: slid right until only part of it shows, and faded, and brought back.
 * Threads waiting for an animation to end wait on this view; it notifies them when one ends.
 */
public class SuspendingView extends FrameLayout {

    /**
     * The owner of the ball: how far a tuck slides it, how it fades, and the height it rests at.
     */
    public interface SuspendingListener {
        int getCollapsedWidth();

        void setAlpha(float alpha);

        int getPositionY();
    }

    private static final float TUCKED_ALPHA = 0.5f;
    private static final long ANIMATION_MS = 300;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params;
    private final SuspendingListener listener;
    private boolean tucked;
    private ValueAnimator animator;

    public SuspendingView(Context context, WindowManager windowManager, WindowManager.LayoutParams params,
                          SuspendingListener listener) {
        super(context);
        this.windowManager = windowManager;
        this.params = params;
        this.listener = listener;
    }

    public void moveTo(int x, int y) {
        params.x = x;
        params.y = y;
        if (getParent() != null)
            windowManager.updateViewLayout(this, params);
    }

    /**
     * Tucked: slid part way out of the screen.
     */
    public boolean isShowing() {
        return tucked;
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    /**
     * Tucks the ball with an animation.
     */
    public void collapse() {
        slideTo(-listener.getCollapsedWidth(), TUCKED_ALPHA, true);
    }

    /**
     * Tucks the ball at once.
     */
    public void hide() {
        slideTo(-listener.getCollapsedWidth(), TUCKED_ALPHA, false);
    }

    /**
     * Brings a tucked ball back with an animation.
     */
    public void restore() {
        slideTo(0, 1f, true);
    }

    /**
     * Stops an animation where it is.
     */
    public void pause() {
        if (animator != null)
            animator.cancel();
    }

    private void slideTo(final int x, final float alpha, boolean animate) {
        pause();
        tucked = x != 0;
        final int y = listener.getPositionY();
        if (!animate) {
            listener.setAlpha(alpha);
            moveTo(x, y);
            return;
        }
        final float startAlpha = tucked ? 1f : TUCKED_ALPHA;
        animator = ValueAnimator.ofInt(params.x, x);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.setAlpha(startAlpha + (alpha - startAlpha) * animation.getAnimatedFraction());
                moveTo((Integer) animation.getAnimatedValue(), y);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                synchronized (SuspendingView.this) {
                    SuspendingView.this.notifyAll();
                }
            }
        });
        animator.start();
    }
}
