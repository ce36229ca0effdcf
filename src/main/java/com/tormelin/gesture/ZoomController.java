/*
 * Turns touch input into a pan and zoom transform for a custom-drawn view. onTouchEvent passes
 * each MotionEvent to a ScaleGestureDetector and a GestureDetectorCompat, then handles one-finger
 * dragging itself. Pinch, double tap and drag update scale, offsetX and offsetY, keep the offsets
 * between minOffsetX/minOffsetY and 0, and ask the RedrawListener to redraw. draw() then applies
 * those values to the canvas. Animated changes run through zoomAnimator and resetAnimator, whose
 * callbacks write the same fields. Registered scale, gesture and transform listeners are called
 * after the controller has done its own handling.
 */
package com.tormelin.gesture;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

import c.f.a.q;

import com.tormelin.pageswitch.RedrawListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ZoomController implements GestureCanvas {

    private final Context context;//上下文
    private ScaleGestureDetector scaleDetector;//检测缩放事件监听器
    private GestureDetectorCompat gestureDetector;//检测手势监听器


    //默认属性
    private static final float DEFAULT_MIN_SCALE = 1.0f;//默认的最小缩放倍数
    private static final float DEFAULT_MAX_SCALE = 2.0f;//默认的最大缩放倍数
    private static final float DEFAULT_FIT_SCALE = 1.0f;//默认的适应缩放倍数
    private static final float DEFAULT_DOUBLE_TAP_SCALE = 2.0f;//默认的双击时候的缩放大小
    /**
     * Drag deltas are multiplied by this only while multiTouch is true.
     */
    private static final int DEFAULT_PAN_FACTOR = 6;//每次移动的变化率
    private static final int DEFAULT_DOUBLE_TAP_DURATION = 300;//动画响应时间
    /**
     * Duration used by onScaleEnd when a pinch ends below fitScale and the scale animates back up
     * to it.
     */
    private static final int DEFAULT_SCALE_END_DURATION = 500;//多指缩放结束当前缩放小于合适值

    private float minScale;//最小缩放倍数
    private float maxScale;//最大缩放倍数
    private float fitScale;//适应缩放大小
    private float doubleTapScale;//双击缩放大小
    private int panFactor;//移动 值 的变化率


    /**
     * Both mode and zoomMode take one of these two values: MODE_VIEW records each offset step into
     * points, and MODE_LAST_POINT reads a stored point back.
     */
    private static final int MODE_VIEW = 10000;                                                   // 记录偏移点
    private static final int MODE_LAST_POINT = 10001;                                             // 取最后一个偏移点
    private static final int INVALID_POINTER_ID = -1;                                             // 无效的pointerId
    /**
     * Static, so every ZoomController instance shares the same tracked pointer id.
     */
    private static int activePointerId = INVALID_POINTER_ID;                                      // 有效指针id


    private float scale = 1.0f;//当前缩放大小
    /**
     * Scale at the previous step; each zoom step shifts the offset by pivot * (prevScale - scale),
     * so this must be updated after every step.
     */
    private float prevScale = 1.0f;//上次缩放大小
    private float offsetX;                                                      // Current X Offset
    private float offsetY;                                                      // Current Y Offset
    private float lastX;                                                        // Last touch X
    private float lastY;                                                        // Last touch Y
    /**
     * Gates addPoint (records only in MODE_VIEW) and lastPoint (returns a point only in
     * MODE_LAST_POINT); the zoom animation's d callback flips it.
     */
    private int mode = MODE_VIEW;
    private int zoomMode = MODE_VIEW;//当前缩放动画的模式

    private float viewWidth;                                                    // View Width
    private float viewHeight;                                                    // View Height
    private float pivotX;                                                       // Pivot X
    private float pivotY;                                                       // Pivot Y
    /**
     * Recomputed as viewWidth - viewWidth * scale, e.g. width 1000 at scale 2 gives -1000, so
     * offsets stay in [-1000, 0] and the scaled content never leaves a gap at either edge.
     */
    private float minOffsetX = 0;                                                  // Max Left Offset X
    private float minOffsetY = 0;                                                   // Max Top Offset Y

    /**
     * Offsets captured when resetAnimate starts; the reset callback scales these down instead of
     * reading the live offsets.
     */
    private float resetFromX;//重置动画起始偏移X
    private float resetFromY;//重置动画起始偏移Y


    /**
     * True while a pinch is in progress or a zoom animation runs; drag panning is skipped while it
     * is set.
     */
    private boolean interacting = false;//是否处于交互状态
    /**
     * Set on ACTION_POINTER_DOWN and cleared only on the next ACTION_DOWN, so it stays true after
     * the second finger lifts.
     */
    private boolean multiTouch = false;//是否多点触控

    private int doubleTapDuration;//双击动画执行时间
    private int scaleEndDuration;

    private List<ScaleGestureDetector.SimpleOnScaleGestureListener> scaleListeners = new ArrayList<>();
    private List<GestureDetector.SimpleOnGestureListener> gestureListeners = new ArrayList<>();
    private List<TransformListener> transformListeners = new ArrayList<>();

    /**
     * addPoint inserts at the head, so points.getLast() returns the earliest point still stored,
     * not the newest.
     */
    private LinkedList<PointF> points = new LinkedList<>();
    private final RedrawListener callback;
    /**
     * Both are created lazily, on the first animateScale or resetAnimate call.
     */
    private q zoomAnimator, resetAnimator;

    /**
     * onTransform gets the current scale twice, as scaleX and scaleY, once per zoom animation
     * update.
     */
    public interface TransformListener {
        void onTransform(q animation, float offsetX, float offsetY, float scaleX, float scaleY);

        void onTransformStart();

        void onTransformEnd();
    }

    /**
     * callback may be null; notifyChanged checks it before each redraw.
     */
    public ZoomController(Context context, RedrawListener callback) {
        this.context = context;
        this.callback = callback;
        init(context);
    }

    /**
     * 记录点数组
     */
    private PointF resolvePoint(int mode, float ofsetX, float ofsetY) {
        PointF lastPoint = null;

        if (MODE_VIEW == mode) {//放大模式
            addPoint(ofsetX, ofsetY);//添加一个点
        } else if (MODE_LAST_POINT == mode) {
            lastPoint = lastPoint();//获取最后一个数据点的值
        } else {//其他模式抛出异常
            throw new RuntimeException("Zoom  loaded points error ! ! !");
        }

        return lastPoint;
    }

    /**
     * 限制偏移
     */
    private void clampOffsets() {
        if (offsetX > 0) {
            offsetX = 0;
        } else if (offsetX < minOffsetX) {
            offsetX = minOffsetX;
        }

        if (offsetY > 0) {
            offsetY = 0;
        } else if (offsetY < minOffsetY) {
            offsetY = minOffsetY;
        }
    }

    /**
     * 缩放到合适大小时重置偏移
     */
    private void clampOffsetsAtFit() {

        // At fit
        if (offsetX > 0) {
            if (scale >= fitScale) offsetX = 0;
        } else if (offsetX < minOffsetX) {
            if (scale >= fitScale) offsetX = minOffsetX;
        }
        if (offsetY > 0) {
            if (scale >= fitScale) offsetY = 0;
        } else if (offsetY < minOffsetY) {
            if (scale >= fitScale) offsetY = minOffsetY;
        }
    }

    /**
     * 获取最后一个点数据
     *
     * @return 点
     */
    private PointF lastPoint() {
        if (mode == MODE_LAST_POINT) {
            return points.getLast();
        }
        return null;
    }

    //初始化数据
    private void init(Context context) {
        //初始化scale缩放处理事件监听器
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener()) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return super.onTouchEvent(event);
            }
        };

        //初始化手势处理事件监听器
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());

        minScale = DEFAULT_MIN_SCALE;
        maxScale = DEFAULT_MAX_SCALE;
        fitScale = DEFAULT_FIT_SCALE;
        doubleTapScale = DEFAULT_DOUBLE_TAP_SCALE;

        panFactor = DEFAULT_PAN_FACTOR;
        doubleTapDuration = DEFAULT_DOUBLE_TAP_DURATION;
        scaleEndDuration = DEFAULT_SCALE_END_DURATION;
    }

    //通知数据已经改变
    private void notifyChanged() {
        if (callback != null) {
            callback.onRedraw();
        }
    }


    //添加点
    private void addPoint(float x, float y) {
        if (MODE_VIEW == mode) {
            PointF pointF = new PointF(x, y);
            points.addFirst(pointF);
        }
    }

    /**
     * @param fromScale 起始缩放倍数
     * @param toScale   目标缩放倍数
     * @param duration  动画持续时间
     * @param mode      缩放的模式
     */
    private void animateScale(float fromScale, float toScale, int duration, final int mode) {
        //初始化缩放动画效果
        if (zoomAnimator == null) {
            zoomAnimator = new q();
            //设置插值器
            zoomAnimator.m(new DecelerateInterpolator());

            //注册更新事件监听器
            zoomAnimator.F(new q.g() {
                @Override
                public void onAnimationUpdate(q animation) {
                    //获取新的缩放大小来缩放
                    scale = (float) animation.N();

                    float ofsetX = pivotX * (prevScale - scale);
                    float ofsetY = pivotY * (prevScale - scale);
                    // When resolvePoint returns a stored point, the negated point replaces the
                    // pivot step; when it returns null in MODE_VIEW, the step has just been
                    // recorded.
                    PointF lastPoint = resolvePoint(zoomMode, ofsetX, ofsetY);
                    if (lastPoint != null) {
                        ofsetX = -lastPoint.x;
                        ofsetY = -lastPoint.y;
                    }

                    //目标偏移位置
                    offsetX = (offsetX + ofsetX);
                    offsetY = (offsetY + ofsetY);

                    //更新最小偏移位置
                    minOffsetX = viewWidth - viewWidth * scale;
                    minOffsetY = viewHeight - viewHeight * scale;
                    //获取当前偏移限定值
                    clampOffsetsAtFit();
                    //通知数据改变
                    notifyChanged();

                    // Stored only after the offsets are applied, so the next frame's step is
                    // measured from this frame's scale.
                    prevScale = scale;

                    for (TransformListener listener : transformListeners) {
                        listener.onTransform(animation, offsetX, offsetY, scale, scale);
                    }
                }
            });
            //注册动画处理事件监听器
            zoomAnimator.a(new c.f.a.a.a_2() {
                @Override
                public void d(c.f.a.a animation) {
                    interacting = false;
                    // After a MODE_VIEW zoom (double tap in), mode becomes MODE_LAST_POINT so
                    // recording stops and the zoom back out can read a stored point; otherwise
                    // mode returns to MODE_VIEW.
                    ZoomController.this.mode = (zoomMode == MODE_VIEW) ? MODE_LAST_POINT : MODE_VIEW;

                    for (TransformListener listener : transformListeners) {
                        listener.onTransformEnd();
                    }
                }

                @Override
                public void b(c.f.a.a animation) {

                }

                @Override
                public void c(c.f.a.a animation) {
                    interacting = true;

                    for (TransformListener listener : transformListeners) {
                        listener.onTransformStart();
                    }
                }

                @Override
                public void a(c.f.a.a animation) {
                    interacting = false;

                    for (TransformListener listener : transformListeners) {
                        listener.onTransformEnd();
                    }
                }
            });
        }
        //如果动画还没有执行，运行动画
        if (!zoomAnimator.g()) {
            // zoomMode is set before the start so the first update already reads the new mode.
            zoomMode = mode;
            zoomAnimator.n0(fromScale, toScale);//起止缩放倍数
            zoomAnimator.k(duration);//动画时间
            zoomAnimator.r();//动画执行
        }
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getFitScale() {
        return fitScale;
    }

    public float getDoubleTapScale() {
        return doubleTapScale;
    }

    public int getDoubleTapDuration() {
        return doubleTapDuration;
    }

    public int getPanFactor() {
        return panFactor;
    }

    /**
     * Empties gestureListeners; nothing is registered with a view here.
     */
    @Override
    public void attach() {
        while (!gestureListeners.isEmpty()) {//清空监听器
            gestureListeners.remove(0);
        }
    }

    @Override
    public void setGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        if (listener != null && !gestureListeners.contains(listener)) {//添加监听器
            gestureListeners.add(listener);
        }
    }

    /**
     * Empties scaleListeners only; gesture and transform listeners stay.
     */
    @Override
    public void detach() {
        while (!scaleListeners.isEmpty()) {//清空监听器
            scaleListeners.remove(0);
        }
    }

    public void clearTransformListeners() {
        while (!transformListeners.isEmpty()) {
            transformListeners.remove(0);
        }
    }

    /**
     * Cancels only zoomAnimator (resetAnimator is not touched), then empties all three listener
     * lists.
     */
    @Override
    public void clear() {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        detach();
        attach();
        clearTransformListeners();
    }

    @Override
    public void setScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener listener) {
        if (listener != null && !scaleListeners.contains(listener)) {
            scaleListeners.add(listener);
        }
    }

    //重置动画
    public void resetAnimate() {
        resetFromX = offsetX;
        resetFromY = offsetY;

        //初始化重置动画
        if (resetAnimator == null) {
            // Built once from q.c0(1f, 0f); later calls cancel a running reset and restart the
            // same object.
            resetAnimator = q.c0(1f, 0f);
            //设置更新动画监听器
            resetAnimator.F(new q.g() {
                @Override
                public void onAnimationUpdate(q animation) {
                    float value = 1f - animation.M();

                    if (resetFromY != 0) {
                        offsetY = (value * resetFromY);
                    }
                    if (resetFromX != 0) {
                        offsetX = (value * resetFromX);
                    }
                    notifyChanged();
                }
            });
        } else if (resetAnimator.g()) {
            resetAnimator.cancel();
        }
        resetAnimator.r();
    }

    @Override
    public void addTouchListener(TransformListener listener) {
        if (listener != null && !transformListeners.contains(listener)) {
            transformListeners.add(listener);
        }
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * minOffsetX/minOffsetY are derived from these sizes, but only recomputed during pinch and
     * zoom animation steps, not here.
     */
    @Override
    public void setSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void removeTouchListener(TransformListener listener) {
        if (listener != null) {
            transformListeners.remove(listener);
        }
    }

    public void setFitScale(float fitScale) {
        this.fitScale = fitScale;
    }

    /**
     * Translates first, then scales, so offsetX and offsetY stay in unscaled screen pixels while
     * scale applies to the content drawn afterwards.
     */
    @Override
    public void draw(Canvas canvas) {
        //画布进行移动和缩放操作
        canvas.translate(offsetX, offsetY);
        canvas.scale(scale, scale);
    }

    /**
     * 设置双击的缩放比例
     */
    public void setDoubleTapScale(float doubleTapScale) {
        this.doubleTapScale = doubleTapScale;
    }

    @Override
    public void removeScaleListener(ScaleGestureDetector.SimpleOnScaleGestureListener listener) {
        if (listener != null) {
            scaleListeners.remove(listener);
        }
    }

    /**
     * 设置双击动画执行的时间
     */
    public void setDoubleTapDuration(int doubleTapDuration) {
        this.doubleTapDuration = doubleTapDuration;
    }

    @Override
    public void removeGestureListener(GestureDetector.SimpleOnGestureListener listener) {
        if (listener != null) {//移除监听器
            gestureListeners.remove(listener);
        }
    }

    /**
     * 设置每次移动的变化率
     */
    public void setPanFactor(int panFactor) {
        this.panFactor = panFactor;
    }

    /**
     * Both detectors see every event before the drag handling below; the method returns true only
     * for moves during multi-touch and false otherwise.
     */
    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        //检测
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);

        int action = event.getAction();
        //多点触控且是移动控制
        if (multiTouch && ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE)) {
            return true;
        }

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN://按下屏幕事件
                multiTouch = false;
                lastX = event.getX();//record x
                lastY = event.getY();//record y
                // The pointer tracked for dragging; ACTION_POINTER_UP hands it to another finger.
                activePointerId = event.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE://手指在屏幕上滑动的动作
                //拖动事件
                final int pointerId = event.findPointerIndex(activePointerId);
                float x = 0;
                float y = 0;

                try {
                    x = event.getX(pointerId);
                    y = event.getY(pointerId);
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                    return false;
                }

                //偏移位置
                float deltaX = x - lastX;
                float deltaY = y - lastY;

                //多点触控且进行移动操作，需要乘以一定变化率
                if (multiTouch) {
                    deltaX *= panFactor;
                    deltaY *= panFactor;
                }

                //不处于响应状态，当前缩放大小比合适大小大，更新偏移左边和记录数值
                if (!interacting && scale > fitScale && ((resetAnimator == null) || !resetAnimator.g())) {
                    offsetX += deltaX;
                    offsetY += deltaY;
                    resolvePoint(MODE_VIEW, deltaX, deltaY);
                    clampOffsets();
                }

                // Updated even when no pan was applied, so the next delta measures only the latest
                // movement.
                lastX = x;
                lastY = y;

                //通知数据发生改变
                notifyChanged();
                break;
            case MotionEvent.ACTION_CANCEL://取消或者抬起动作
            case MotionEvent.ACTION_UP:
                activePointerId = INVALID_POINTER_ID;
                //重置位置
                if (scale == DEFAULT_MIN_SCALE && (offsetX != 0 || offsetY != 0)) {
                    resetAnimate();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:                                     // Multi-Touch
                // The index of the lifted pointer is packed into the action bits and is extracted
                // with the mask and shift.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId1 = event.getPointerId(pointerIndex);
                if (pointerId1 == activePointerId) {
                    // If the tracked finger lifts, tracking moves to index 1 when index 0 left,
                    // otherwise to index 0, and lastX/lastY restart there so the view does not
                    // jump.
                    final int newPointerIndex = (pointerIndex == 0) ? 1 : 0;
                    lastX = event.getX(newPointerIndex);
                    lastY = event.getY(newPointerIndex);
                    activePointerId = event.getPointerId(newPointerIndex);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                multiTouch = true;
                break;
        }
        return false;
    }

    //缩放监听器
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {//缩放开始

            for (ScaleGestureDetector.OnScaleGestureListener listener : scaleListeners) {
                listener.onScaleBegin(detector);
            }

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {//缩放仍然在进行，可以通过检测器获取整个缩放过程的一些信息
            // A result below 1.0 pins scale to 1.0 and returns before the offsets or prevScale
            // change. Returning true marks the factor as used, so a change under 0.01 (e.g. 1.5 *
            // 1.005 = 1.5075) is dropped instead of added up.
            float targetScale = scale * detector.getScaleFactor();
            if (targetScale < 1.0f) {
                //当前缩放大小原始状态下
                scale = 1.0f;
                return true;
            } else if (Math.abs(scale - targetScale) < 0.01) {
                return true;
            }
            //更新当前缩放大小
            scale = (targetScale);

            // Clamped into [minScale, maxScale]; e.g. with maxScale 2.0, a target of 2.4 becomes
            // 2.0.
            float newTargetScale = Math.min(scale, maxScale);//不超过最大值
            scale = Math.max(minScale, newTargetScale);//不小于最小值
            //更新最大偏移
            minOffsetX = (viewWidth - viewWidth * scale);
            minOffsetY = (viewHeight - viewHeight * scale);

            pivotX = (detector.getFocusX());
            pivotY = (detector.getFocusY());
            // These locals shadow the fields, hence the ZoomController.this qualifiers below.
            float offsetX = pivotX * (prevScale - scale);
            float offsetY = pivotY * (prevScale - scale);

            //目标偏移位置
            ZoomController.this.offsetX = (ZoomController.this.offsetX + offsetX);
            ZoomController.this.offsetY = (ZoomController.this.offsetY + offsetY);

            //记录上一次移动点
            resolvePoint(MODE_VIEW, offsetX, offsetY);

            prevScale = scale;
            // Keeps drag panning off until onScaleEnd clears it.
            interacting = true;
            //通知改变
            notifyChanged();

            for (ScaleGestureDetector.OnScaleGestureListener listener : scaleListeners) {
                listener.onScale(detector);
            }
            return true;
        }

        /**
         * Snaps back up to fitScale only when the pinch ended below it; e.g. fitScale 1.2 and
         * scale 1.1 animate from 1.1 to 1.2 in MODE_LAST_POINT.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {//获取缩放结束
            //当前缩放大小小于合适大小，执行动画
            if (scale < fitScale) {
                animateScale(scale, fitScale, scaleEndDuration, MODE_LAST_POINT);
            }
            interacting = false;

            for (ScaleGestureDetector.OnScaleGestureListener listener : scaleListeners) {
                listener.onScaleEnd(detector);
            }
        }
    }


    //手势监听器
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Zoomed past fit, it animates back to fitScale; exactly at fit, it zooms to
         * doubleTapScale around the tap; below fit, nothing animates. The listeners are called in
         * all three cases.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            //双击事件，类似缩放过程
            //合适值大小小于当前缩放值大小
            if (fitScale < scale) {
                //缩放值改变过程，执行缩放并且重置缩放点
                animateScale(scale, fitScale, doubleTapDuration, MODE_LAST_POINT);
            } else if (scale == fitScale) {
                // Pivot is set only when zooming in; zooming back out reuses the pivot left from
                // the last zoom step, together with MODE_LAST_POINT.
                pivotX = (e.getX());
                pivotY = (e.getY());
                animateScale(scale, doubleTapScale, doubleTapDuration, MODE_VIEW);
            }

            for (GestureDetector.SimpleOnGestureListener listener : gestureListeners) {
                listener.onDoubleTap(e);
            }
            return super.onDoubleTap(e);
        }

        /**
         * Forwards scrolls to the registered listeners only; panning is done in onTouchEvent, not
         * here.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

            for (GestureDetector.SimpleOnGestureListener listener : gestureListeners) {
                listener.onScroll(e1, e2, distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Forwards confirmed single taps to the listeners; taps have no effect on the transform.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            for (GestureDetector.SimpleOnGestureListener listener : gestureListeners) {
                listener.onSingleTapConfirmed(e);
            }
            return super.onSingleTapConfirmed(e);
        }
    }

}
