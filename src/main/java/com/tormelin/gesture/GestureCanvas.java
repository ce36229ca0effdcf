/*
 * Contract for a drawable surface that handles touch input: it is sized, drawn and cleared,
 * receives MotionEvents, and lets callers add and remove gesture, scale and ZoomController
 * transform listeners, with attach and detach as lifecycle hooks.
 */
package com.tormelin.gesture;

import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.annotation.NonNull;

public interface GestureCanvas {
    void draw(Canvas canvas);

    void clear();

    void setSize(int width, int height);

    void setGestureListener(GestureDetector.SimpleOnGestureListener listener);

    void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener listener);

    void removeGestureListener(GestureDetector.SimpleOnGestureListener listener);

    void removeScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener listener);

    void addTouchListener(ZoomController.TransformListener listener);

    void removeTouchListener(ZoomController.TransformListener listener);

    boolean onTouchEvent(@NonNull MotionEvent event);

    void attach();

    void detach();
}
