/*
 * Draws one bitmap that the user can pinch to zoom and drag with one finger. onTouchEvent only
 * updates state (mode, scale, scaleRatio, pinch midpoint, drag delta) and calls invalidate; onDraw
 * then rebuilds the matrix from that state according to the mode. Setting a bitmap returns to the
 * fitted, centered drawing, which also sets minScale. Zoom is held between minScale and four times
 * it, and both zoom and drag bound the translation against the view edges.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 可缩放/拖拽的图片视图
 */
public class ZoomImageView extends View {
    /**
     * Drawing modes set by onTouchEvent and read by onDraw; the two zoom modes are drawn the same
     * way and differ only in which scale limit is tested.
     */
    public static final int MODE_NONE = 0x1;

    public static final int MODE_ZOOM_IN = 0x2;

    public static final int MODE_ZOOM_OUT = 0x3;

    public static final int MODE_DRAG = 0x4;

    private int viewWidth;

    private int viewHeight;

    private float midX;

    private float midY;

    private float deltaX;

    private float deltaY;

    private float translateX;

    private float translateY;

    /**
     * Current total scale of the bitmap, set by the fit step and held within minScale to 4 ×
     * minScale while pinching.
     */
    private float scale;

    /**
     * Scale change since the last zoom draw; drawZoomed uses it to move the translation and then
     * resets it to 1.
     */
    private float scaleRatio;

    /**
     * Scale of the fitted image, 1 when the bitmap already fits; the lower zoom bound.
     */
    private float minScale;

    /**
     * Finger spacing at the previous pinch step; each step compares against it to choose zoom in
     * or out.
     */
    private double lastDistance;

    /**
     * -1 marks no previous drag point, so the first move of a new drag produces no jump.
     */
    private float lastX = -1f;

    private float lastY = -1f;

    private int mode = MODE_NONE;

    private Matrix matrix = new Matrix();

    private Bitmap bitmap;

    /**
     * Displayed bitmap size after scaling, used by the drag and zoom bounds checks.
     */
    private float bitmapWidth;

    private float bitmapHeight;


    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void updateMidPoint(MotionEvent event) {
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);

        midX = (x0 + x1) / 2f;
        midY = (y0 + y1) / 2f;
    }

    private double spacing(MotionEvent event) {
        float x = Math.abs(event.getX(0) - event.getX(1));
        float y = Math.abs(event.getY(0) - event.getY(1));
        return Math.sqrt(x * x + y * y);
    }

    /**
     * 按view尺寸缩放bitmap并居中绘制
     */
    private void drawFitImage(Canvas canvas) {
        if (bitmap != null) {
            matrix.reset();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            float translateX;
            float translateY;
            float scaleX;
            float scaleY;

            // A bitmap no larger than the view is drawn at scale 1, centered.
            if (bitmapWidth <= viewWidth && bitmapHeight <= viewHeight) {
                scaleX = 1f;
                scaleY = 1f;
                translateX = (viewWidth - bitmap.getWidth()) / 2f;
                translateY = (viewHeight - bitmap.getHeight()) / 2f;
                matrix.postTranslate(translateX, translateY);
                this.translateX = translateX;
                this.translateY = translateY;
                minScale = Math.min(scaleX, scaleY);
                scale = minScale;
                this.bitmapWidth = bitmapWidth;
                this.bitmapHeight = bitmapHeight;
            } else if (bitmapWidth - viewWidth > bitmapHeight - viewHeight) {
                scaleX = viewWidth / (bitmapWidth * 1.0f);
                scaleY = scaleX;
                matrix.postScale(scaleX, scaleY);
                translateX = 0;
                translateY = (viewHeight - bitmapHeight * scaleY) / 2f;
                matrix.postTranslate(translateX, translateY);
                this.translateX = translateX;
                this.translateY = translateY;
                minScale = Math.min(scaleX, scaleY);
                scale = minScale;
                this.bitmapWidth = bitmapWidth * minScale;
                this.bitmapHeight = bitmapHeight * minScale;
            } else {
                scaleX = viewHeight / (bitmapHeight * 1.0f);
                scaleY = scaleX;
                matrix.postScale(scaleX, scaleY);
                translateX = (viewWidth - bitmapWidth * scaleX) / 2f;
                translateY = 0;
                matrix.postTranslate(translateX, translateY);
                this.translateX = translateX;
                this.translateY = translateY;
                minScale = Math.min(scaleX, scaleY);
                scale = minScale;
                this.bitmapWidth = bitmapWidth * minScale;
                this.bitmapHeight = bitmapHeight * minScale;
            }

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 按拖动偏移量平移后绘制
     */
    private void drawDragged(Canvas canvas) {
        if (bitmap != null && matrix != null) {
            matrix.reset();

            // The pending delta is added once and then zeroed, so a repeated draw without new
            // touch input does not move the image again.
            float newTranslateX = translateX + deltaX;
            float newTranslateY = translateY + deltaY;

            matrix.postScale(scale, scale);
            matrix.postTranslate(newTranslateX, newTranslateY);
            translateX = newTranslateX;
            translateY = newTranslateY;
            deltaX = 0;
            deltaY = 0;

            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    /**
     * 缩放并修正translate进行绘制，避免图片被缩小后超出可视区域
     */
    private void drawZoomed(Canvas canvas) {
        if (bitmap == null) return;

        matrix.reset();

        matrix.postScale(scale, scale);

        float newWidth = bitmap.getWidth() * scale;
        float newHeight = bitmap.getHeight() * scale;

        float maxTranslateX;
        float maxTranslateY;

        // An image narrower than the view before this step is centered; otherwise the translation
        // moves so the pinch midpoint stays put, t' = mid × (1 − r) + t × r. Example: mid 500, t 0
        // and r 2 give −500, which is then held between viewWidth − newWidth and 0.
        if (bitmapWidth < viewWidth) {
            maxTranslateX = (viewWidth - newWidth) / 2f;
        } else {
            maxTranslateX = midX * (1 - scaleRatio) + translateX * scaleRatio;
            if (maxTranslateX > 0) {
                maxTranslateX = 0;
            } else if ((viewWidth - maxTranslateX) > newWidth) {
                maxTranslateX = viewWidth - newWidth;
            }
        }

        if (bitmapHeight < viewHeight) {
            maxTranslateY = (viewHeight - newHeight) / 2f;
        } else {
            maxTranslateY = midY * (1 - scaleRatio) + translateY * scaleRatio;
            if (maxTranslateY > 0) {
                maxTranslateY = 0;
            } else if ((viewHeight - maxTranslateY) > newHeight) {
                maxTranslateY = viewHeight - newHeight;
            }
        }

        matrix.postTranslate(maxTranslateX, maxTranslateY);
        translateX = maxTranslateX;
        translateY = maxTranslateY;
        // Storing the new size and a ratio of 1 makes the next draw start from this state.
        bitmapWidth = newWidth;
        bitmapHeight = newHeight;
        scaleRatio = 1f;

        canvas.drawBitmap(bitmap, matrix, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        switch (mode) {
            case MODE_NONE:
                drawFitImage(canvas);
                break;
            case MODE_ZOOM_IN:
            case MODE_ZOOM_OUT:
                drawZoomed(canvas);
                return;
            case MODE_DRAG:
                drawDragged(canvas);
                return;
            default:
                break;
        }
        if (bitmap != null && matrix != null) {
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Sizes are refreshed only when the bounds changed; the fit, drag and zoom steps all read
        // them.
        if (changed) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // The second finger going down sets the baseline spacing for the pinch.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastDistance = spacing(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of two fingers clears the last drag point so the remaining finger
                // starts a fresh drag without a jump.
                if (event.getPointerCount() == 2) {
                    lastX = -1;
                    lastY = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 2) {
                    updateMidPoint(event);

                    double distance = spacing(event);
                    mode = distance > lastDistance ? MODE_ZOOM_IN : MODE_ZOOM_OUT;
                    // Zooming in is allowed only below 4 × minScale and zooming out only above
                    // minScale.
                    if (mode == MODE_ZOOM_IN && scale < minScale * 4 || mode == MODE_ZOOM_OUT && scale > minScale) {

                        scaleRatio = (float) (distance / lastDistance);

                        float oldScale = scale;
                        scale *= scaleRatio;

                        if (scale > minScale * 4) {
                            scale = minScale * 4;
                        } else if (scale < minScale) {
                            scale = minScale;
                        }
                        // The ratio is recomputed after clamping so drawZoomed moves the
                        // translation by the real change. Example: minScale 0.5, scale 1.8 and
                        // ratio 1.25 give 2.25, clamped to 2.0, so the ratio becomes 2.0 / 1.8 ≈
                        // 1.11.
                        scaleRatio = scale / oldScale;

                        invalidate();
                        lastDistance = distance;
                    }
                } else if (event.getPointerCount() == 1) {
                    float x = event.getX();
                    float y = event.getY();
                    if (lastX == -1 && lastY == -1) {
                        lastX = x;
                        lastY = y;
                    }
                    mode = MODE_DRAG;

                    deltaX = x - lastX;
                    deltaY = y - lastY;

                    // A step that would push the left or top edge past 0, or leave space at the
                    // right or bottom, is dropped on that axis only.
                    if ((translateX + deltaX) > 0) {
                        deltaX = 0;
                    } else if ((viewWidth - (translateX + deltaX)) > bitmapWidth) {
                        deltaX = 0;
                    }
                    if ((translateY + deltaY) > 0) {
                        deltaY = 0;
                    } else if ((viewHeight - (translateY + deltaY)) > bitmapHeight) {
                        deltaY = 0;
                    }

                    invalidate();

                    lastX = x;
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                lastX = -1;
                lastY = -1;
                break;
            default:
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }

    /**
     * Mode goes back to MODE_NONE so the next draw fits and centers the new bitmap and resets
     * scale and minScale.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        mode = MODE_NONE;
        invalidate();
    }
}
