/*
 * Stand-in for the shrunk Animator base of the animation library the app was built with
 * (nineoldandroids). a_2 = AnimatorListener: c = onAnimationStart, d = onAnimationEnd,
 * a = onAnimationCancel, b = onAnimationRepeat. q (the ValueAnimator) implements it.
 */
package c.f.a;

public interface a {

    interface a_2 {
        void c(a animation);

        void d(a animation);

        void a(a animation);

        void b(a animation);
    }
}
