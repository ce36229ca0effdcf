/*
 * Stand-in for the shrunk ValueAnimator of the animation library the app was built with
 * (nineoldandroids); hands on to android.animation.ValueAnimator. Shrunk names: c0 = ofFloat,
 * d0 = ofInt, p0 = setIntValues, k = setDuration, m = setInterpolator, F = addUpdateListener,
 * N = getAnimatedValue, r = start, i0 = reverse, r0 = setRepeatCount, t0 = setRepeatMode,
 * o0 = setFrameDelay, n0 = setFloatValues, M = getAnimatedFraction, g() = isRunning,
 * a = addListener, Y = getRepeatCount; g = AnimatorUpdateListener.
 */
package c.f.a;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;

public class q extends ValueAnimator implements a {

    public interface g {
        void onAnimationUpdate(q animation);
    }

    public static q d0(int... values) {
        q animator = new q();
        animator.setIntValues(values);
        return animator;
    }

    public static q c0(float... values) {
        q animator = new q();
        animator.setFloatValues(values);
        return animator;
    }

    public static void o0(long frameDelay) {
        ValueAnimator.setFrameDelay(frameDelay);
    }

    public void p0(int... values) {
        setIntValues(values);
    }

    public q k(long duration) {
        setDuration(duration);
        return this;
    }

    public void m(TimeInterpolator interpolator) {
        setInterpolator(interpolator);
    }

    public void F(final g listener) {
        addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(q.this);
            }
        });
    }

    public Object N() {
        return getAnimatedValue();
    }

    public void r() {
        start();
    }

    public void i0() {
        reverse();
    }

    public void r0(int count) {
        setRepeatCount(count);
    }

    public int Y() {
        return getRepeatCount();
    }

    public void t0(int mode) {
        setRepeatMode(mode);
    }

    public void n0(float... values) {
        setFloatValues(values);
    }

    public float M() {
        return getAnimatedFraction();
    }

    public boolean g() {
        return isRunning();
    }

    public void a(final a.a_2 listener) {
        addListener(new AnimatorListener() {
            @Override
            public void onAnimationStart(android.animation.Animator animation) {
                listener.c(q.this);
            }

            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                listener.d(q.this);
            }

            @Override
            public void onAnimationCancel(android.animation.Animator animation) {
                listener.a(q.this);
            }

            @Override
            public void onAnimationRepeat(android.animation.Animator animation) {
                listener.b(q.this);
            }
        });
    }
}
