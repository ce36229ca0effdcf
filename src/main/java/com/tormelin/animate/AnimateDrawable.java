/*
 * Draws a wrapped Drawable through an optional view Animation. Each draw samples the animation at
 * the current animation time and applies its matrix to the canvas before drawing. As an Animatable
 * it reports itself non-persistent, and start and stop begin or cancel the animation.
 */
package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

public class AnimateDrawable extends WrapperDrawable implements AnimateView.Animatable {
    private Animation animation;
    private Transformation transformation = new Transformation();

    public AnimateDrawable(Drawable d) {
        super(d);
    }

    public AnimateDrawable(Drawable d, Animation a) {
        super(d);
        animation = a;
    }

    @Override
    public void drawContent(Canvas canvas) {
        draw(canvas);
    }

    @Override
    public boolean isPersistent() {
        return false;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = getWrapped();
        if (drawable != null) {
            // Saving and restoring the canvas keeps the animation matrix limited to this drawable.
            int state = canvas.save();
            Animation a = animation;
            if (a != null) {
                a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), transformation);
                canvas.concat(transformation.getMatrix());
            }
            drawable.draw(canvas);
            canvas.restoreToCount(state);
        }
    }

    public Animation getAnimation() {
        return animation;
    }

    /**
     * With no animation set, the drawable counts as ended and as not started.
     */
    public boolean hasEnded() {
        Animation a = animation;
        return a == null || a.hasEnded();
    }

    public boolean hasStarted() {
        Animation a = animation;
        return a != null && a.hasStarted();
    }

    public void setAnimation(Animation value) {
        animation = value;
    }

    @Override
    public void start() {
        // Needs an animation, given either to the constructor or through setAnimation.
        animation.startNow();
    }

    @Override
    public void stop() {
        animation.cancel();
    }

}
