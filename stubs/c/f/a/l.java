/*
 * Stand-in for the shrunk ObjectAnimator of the animation library the app was built with
 * (nineoldandroids), wrapping android.animation.ObjectAnimator (final there); G0 = ofPropertyValuesHolder, k = setDuration, n = setStartDelay, handing
 * on to android.animation.ObjectAnimator.
 */
package c.f.a;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;

public class l {

    final ObjectAnimator animator;

    private l(ObjectAnimator animator) {
        this.animator = animator;
    }

    public static l G0(Object target, n... holders) {
        PropertyValuesHolder[] values = new PropertyValuesHolder[holders.length];
        for (int i = 0; i < holders.length; i++) {
            values[i] = holders[i].holder;
        }
        return new l(ObjectAnimator.ofPropertyValuesHolder(target, values));
    }

    public l k(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public void n(long delay) {
        animator.setStartDelay(delay);
    }
}
