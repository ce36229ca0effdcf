/*
 * Computes the geometry of a page-turn animation and draws page content from TextPanel2 panels
 * into regions clipped to a curled corner or to a straight sliding edge. Touch methods such as
 * startTouch, startFlip, moveTouchPoint and startSecondaryTouch record downPoint, touchPoint,
 * startPoint and cornerPoint, and CurlUtil.initTouch decides whether the gesture uses slide mode
 * (isFlipping) or curl mode. drawPage calls updateCurve to build two Bézier curves from the touch
 * and corner points, then draws the back page, the lifted page's reverse side and the fold
 * shadows, all through one shared clipPath. drawPages uses updateCornerPoints for the sliding edge
 * instead. setScreenSize should run before drawing, because every region is bounded by screenSize.
 */
package com.tormelin.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.setting.ReadSettings;

public class PageCurl {

    /**
     * Values held in state through setState. Many methods take an int that may be either a STATE_*
     * value or a DIRECTION_* value, so the hex values below are kept apart from 1 and 2.
     */
    public final static int STATE_NONE = 0;
    public final static int STATE_FORWARD = 1;
    public final static int STATE_BACKWARD = 2;

    /**
     * getFlipDirection returns this for a forward state when the drag moved past touchSlop with
     * startPoint left of downPoint, or when the press began right of the first third of the width.
     */
    public static final int DIRECTION_FORWARD = 0x41;

    public static final int DIRECTION_BACKWARD = 0x42;

    /**
     * getMaxWidth and getMaxHeight return this for DIRECTION_* actions. The four static limits
     * start at this value and are shared by every instance. setScreenSize raises only the two
     * width limits to 450 on large screens, and nothing here lowers them again.
     */
    private static final int DEFAULT_MAX_SIZE = 400;
    private static int maxWidthForward = DEFAULT_MAX_SIZE;
    private static int maxHeightForward = DEFAULT_MAX_SIZE;
    private static int maxWidthBackward = DEFAULT_MAX_SIZE;
    private static int maxHeightBackward = DEFAULT_MAX_SIZE;

    // internals
    private float dragDistance; // 滑动距离
    /**
     * Set in updateCurve from the two control-point offsets. drawFrontShadow and drawFlipShadow
     * rotate the canvas by this angle before drawing gradients in curl mode.
     */
    private float rotationAngle; // 旋转角
    /**
     * Placeholder 320x480 until setScreenSize. The width may exclude the right page padding.
     */
    private ScreenSize screenSize = new ScreenSize(320, 480);
    /**
     * Written by CurlUtil.computeCorner and updateCorner. curl geometry is measured from this
     * corner, and isAtOrigin tests its x.
     */
    private PointF cornerPoint = new PointF(); // 拖拽角落
    private PointF controlPoint = new PointF(); // 控制点
    private PointF downPoint = new PointF(0, 0); // 按下点
    /**
     * resetPoints restores this same 0.01 offset instead of exact zero.
     */
    private PointF touchPoint = new PointF(0.01f, 0.01f); // 触碰点
    /**
     * Written only by the secondary-touch methods. Read by getFlipDirection and the scroll-target
     * getters, and returned live by getLastPoint.
     */
    private PointF startPoint = new PointF(0, 0);
    /**
     * Result of CurlUtil.initTouch. True selects the straight slide geometry in updateCurve and in
     * the draw methods; false selects the Bézier curl.
     */
    private boolean isFlipping; // 是否正在翻书
    private boolean isTurningRight; // 是否翻向右侧
    /**
     * 0 recomputes the corner on every touch, 2 recomputes it once and then sets
     * isDirectionLocked, 1 is set by the secondary methods and 3 by resetPoints. Modes 1 and 3
     * never recompute the corner. calcTouchState receives this value as touchArea.
     */
    private int cornerMode; // 拖拽角模式
    /**
     * Lies on the horizontal edge y = cornerPoint.y, while backCurve lies on the vertical edge x =
     * cornerPoint.x.
     */
    private CurlUtil.BezierCurve frontCurve = new CurlUtil.BezierCurve(); // 前曲线
    private CurlUtil.BezierCurve backCurve = new CurlUtil.BezierCurve(); // 后曲线
    private Paint paint; // 画笔
    /**
     * Set by setScreenSize and used as the gradient length in the shadow-bounds helpers.
     */
    private float pageDiagonal;
    private int state = 0; // 当前状态
    private View view; // 关联视图
    /**
     * Set in calcTouchState when touchArea is 2, so the state is classified only once per gesture.
     * The start, startMove and secondary methods clear it.
     */
    private boolean isTouchLocked; // 触摸锁定
    /**
     * Same one-shot lock for recomputing the corner in startTouch and the move methods.
     */
    private boolean isDirectionLocked; // 方向锁定
    /**
     * Slide-mode outline: the right page edge, a shadow line (shadowTop/Bottom) and the moving
     * vertical edge (cornerTop/Bottom).
     */
    private PointF pageTopRight = new PointF(0, 0);
    private PointF pageBottomRight = new PointF(0, 0);
    private PointF shadowTopPoint = new PointF(0, 0);
    private PointF shadowBottomPoint = new PointF(0, 0);
    private PointF cornerTopPoint = new PointF(0, 0);
    private PointF cornerBottomPoint = new PointF(0, 0);
    /**
     * When on and isLargeScreen holds, each draw method switches paint anti-aliasing and subpixel
     * text by the sign of touchPoint.x.
     */
    private boolean isAntiAlias = false; // 是否开启抗锯齿
    /**
     * Reset once per drawPage call, filled by drawBackPage and then read by every later step of
     * that call.
     */
    Path clipPath = new Path();
    /**
     * Output rectangles reused by the CurlUtil bounds helpers, so no Rect is allocated per frame.
     */
    Rect pageRect = new Rect();
    PointF tempPoint = new PointF();
    Rect shadowRect = new Rect();
    Paint shadowPaint = new Paint();

    /**
     * The default paint uses anti-aliasing and a solid fill. setPaint may replace it, and the draw
     * methods change its flags and color filter.
     */
    public PageCurl() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
    }

    /**
     * The threshold applies to either dimension, so a 1080x2400 screen counts as large because of
     * its height.
     */
    private boolean isLargeScreen() {
        return screenSize.width > 1900 || screenSize.height > 1900;
    }

    /**
     * Builds the curl geometry. The touch point is adjusted and clamped, and its midpoint with the
     * corner becomes controlPoint. The perpendicular bisector of the touch–corner segment meets
     * the horizontal edge at frontCurve.control and the vertical edge at backCurve.control.
     * Example: corner (1080,1920) and touch (680,1620) give midpoint (880,1770), front control x =
     * 880 − 150²/200 = 767.5, back control y = 1770 − 200²/150 ≈ 1503.3, and front start x = 767.5
     * − 312.5/2 = 611.25.
     */
    private void updateCurve(int direction) {
        // Only forward directions pass the touch through adjustCurlTouchPoint; backward directions
        // use the raw point.
        if (direction == DIRECTION_FORWARD || direction == STATE_FORWARD) {
            PointF point = CurlUtil.adjustCurlTouchPoint(screenSize, downPoint, touchPoint);
            touchPoint.set(point.x, point.y);
        }
        CurlUtil.clampTouchPoint(touchPoint, cornerPoint);
        // Keeps cornerPoint.y − controlPoint.y non-zero, because that difference is the divisor
        // for backCurve.control.y below.
        if (touchPoint.y == cornerPoint.y) {
            touchPoint.y = touchPoint.y - 1;
        }

        controlPoint.x = (touchPoint.x + cornerPoint.x) / 2;
        controlPoint.y = (touchPoint.y + cornerPoint.y) / 2;

        // Define start and end point for straight line in curve
        frontCurve.control.x = controlPoint.x - (cornerPoint.y - controlPoint.y) * (cornerPoint.y - controlPoint.y) / (cornerPoint.x - controlPoint.x);
        frontCurve.control.y = cornerPoint.y;

        backCurve.control.x = cornerPoint.x;
        backCurve.control.y = controlPoint.y - (cornerPoint.x - controlPoint.x) * (cornerPoint.x - controlPoint.x) / (cornerPoint.y - controlPoint.y);

        frontCurve.start.x = frontCurve.control.x - (cornerPoint.x - frontCurve.control.x) / 2;
        frontCurve.start.y = cornerPoint.y;

        // check if we have reached right or left side of screen, and if so
        // adjust it
        if (touchPoint.x > 0 && touchPoint.x < screenSize.width) {
            // If the fold's start on the horizontal edge falls outside the screen while the finger
            // is still inside it, the touch point is pulled toward the corner and every derived
            // point is computed again.
            if (frontCurve.start.x < 0 || frontCurve.start.x > screenSize.width) {
                if (frontCurve.start.x < 0) {
                    // A negative start is mirrored to width − start, which gives a value above the
                    // width to scale against.
                    frontCurve.start.x = screenSize.width - frontCurve.start.x;
                }

                // f2 = width·f1/start shrinks the horizontal distance to the corner. f3 scales the
                // vertical distance by the same ratio, so the new touch point stays on the line
                // toward the corner.
                float f1 = Math.abs(cornerPoint.x - touchPoint.x);
                float f2 = screenSize.width * f1 / frontCurve.start.x;
                touchPoint.x = Math.abs(cornerPoint.x - f2);

                float f3 = Math.abs(cornerPoint.x - touchPoint.x)
                        * Math.abs(cornerPoint.y - touchPoint.y) / f1;
                touchPoint.y = Math.abs(cornerPoint.y - f3);

                controlPoint.x = (touchPoint.x + cornerPoint.x) / 2;
                controlPoint.y = (touchPoint.y + cornerPoint.y) / 2;

                frontCurve.control.x = controlPoint.x - (cornerPoint.y - controlPoint.y) * (cornerPoint.y - controlPoint.y) / (cornerPoint.x - controlPoint.x);
                frontCurve.control.y = cornerPoint.y;

                backCurve.control.x = cornerPoint.x;
                backCurve.control.y = controlPoint.y - (cornerPoint.x - controlPoint.x) * (cornerPoint.x - controlPoint.x) / (cornerPoint.y - controlPoint.y);

                frontCurve.start.x = frontCurve.control.x - (cornerPoint.x - frontCurve.control.x) / 2;
            }
        }

        // Straight-line touch-to-corner length. Both fold-shadow methods take 17% of it as their
        // shadow width.
        dragDistance = (float) Math.hypot(touchPoint.x - cornerPoint.x, touchPoint.y - cornerPoint.y);

        float f1 = frontCurve.control.x - cornerPoint.x;
        float f2 = backCurve.control.y - cornerPoint.y;
        rotationAngle = CurlUtil.getAngle(f1, f2);

        // In slide mode the moving edge sits at touchPoint.x, and the shadow line sits 40% of the
        // remaining width further right. Example: width 1080 and touch x 480 give a shadow x of
        // 480 + 600·0.4 = 720.
        if (isFlipping) {
            // 更新翻转状态
            isTurningRight = direction == STATE_FORWARD || direction == DIRECTION_BACKWARD;

            pageTopRight.x = screenSize.width;
            pageTopRight.y = 0;
            pageBottomRight.x = screenSize.width;
            pageBottomRight.y = screenSize.height;
            shadowTopPoint.x = touchPoint.x + (screenSize.width - touchPoint.x) * 0.4f;
            shadowTopPoint.y = 0;
            shadowBottomPoint.x = shadowTopPoint.x;
            shadowBottomPoint.y = screenSize.height;
            cornerTopPoint.x = touchPoint.x;
            cornerTopPoint.y = 0;
            cornerBottomPoint.x = cornerTopPoint.x;
            cornerBottomPoint.y = screenSize.height;
        } else {
            // Calculate shadow corners
            backCurve.start.x = cornerPoint.x;
            // Mirrors the construction of frontCurve.start on the vertical edge: half the
            // corner–control gap beyond the control point.
            backCurve.start.y = backCurve.control.y - (cornerPoint.y - backCurve.control.y) / 2;
            // Each curve's end point is where the line from touchPoint through that curve's
            // control point crosses the line joining the two start points.
            CurlUtil.getIntersection(frontCurve.end, touchPoint, frontCurve.control, frontCurve.start, backCurve.start);
            CurlUtil.getIntersection(backCurve.end, touchPoint, backCurve.control, frontCurve.start, backCurve.start);
            // A vertex is the quadratic Bézier midpoint at t = 0.5, (P0 + 2·P1 + P2)/4.
            frontCurve.vertex.x = (frontCurve.start.x + 2 * frontCurve.control.x + frontCurve.end.x) / 4;
            frontCurve.vertex.y = (frontCurve.start.y + 2 * frontCurve.control.y + frontCurve.end.y) / 4;
            backCurve.vertex.x = (backCurve.start.x + 2 * backCurve.control.x + backCurve.end.x) / 4;
            backCurve.vertex.y = (backCurve.start.y + 2 * backCurve.control.y + backCurve.end.y) / 4;
        }
    }

    /**
     * 更新角坐标
     */
    private void updateCornerPoints(int direction) {
        if (direction == DIRECTION_FORWARD || direction == STATE_FORWARD) {
            PointF point = CurlUtil.adjustSlideTouchPoint(screenSize, downPoint, touchPoint);
            touchPoint.set(point.x, point.y);
        }


        pageTopRight.x = screenSize.width;
        pageTopRight.y = 0;
        pageBottomRight.x = screenSize.width;
        pageBottomRight.y = screenSize.height;
        shadowTopPoint.x = touchPoint.x > screenSize.width ? screenSize.width : touchPoint.x;
        shadowTopPoint.x = shadowTopPoint.x - CurlUtil.getPagePadding().left;
        shadowTopPoint.y = 0;
        shadowBottomPoint.x = shadowTopPoint.x;
        shadowBottomPoint.y = screenSize.height;

        // For STATE_BACKWARD the edge moves in from the right edge by as far as the finger moved
        // left from downPoint. Example: width 1080, down x 900 and touch x 600 give 780; a
        // rightward move keeps it at 1080. DIRECTION_BACKWARD pins the edge at the width. Forward
        // directions follow the touch, capped at the width.
        if (direction == STATE_BACKWARD) {
            cornerTopPoint.x = (touchPoint.x > screenSize.width ? screenSize.width : ((touchPoint.x < downPoint.x) ? screenSize.width - (downPoint.x - touchPoint.x) : screenSize.width));
        }  else if (direction == DIRECTION_BACKWARD) {
            cornerTopPoint.x = screenSize.width;
        } else {
            cornerTopPoint.x = (touchPoint.x > screenSize.width ? screenSize.width : touchPoint.x);
        }
        cornerTopPoint.y = 0;
        cornerBottomPoint.x = cornerTopPoint.x;
        cornerBottomPoint.y = screenSize.height;
    }

    /**
     * 绘制前复印边缘阴影
     */
    private void drawFrontShadow(Canvas canvas, TextPanel2 textPanel2, Path path) throws Throwable {
        if (canvas == null) {
            return;
        }
        if (path == null) {
            return;
        }

        // The paint is shared with the other draw methods, so its previous filter is kept here and
        // put back at the end.
        ColorFilter tempFilter = paint.getColorFilter();
        paint.setColorFilter(CurlUtil.getBackPageColorFilter());

        canvas.save();
        if (isFlipping) {
            canvas.clipPath(path);
            // Slide mode limits drawing to the strip between the moving edge and the shadow line.
            canvas.clipPath(CurlUtil.createPath(cornerBottomPoint, shadowBottomPoint, shadowTopPoint, cornerTopPoint), Region.Op.INTERSECT);
            canvas.clipRect(0, 0, screenSize.width, screenSize.height);
            Matrix matrix = CurlUtil.getSlideBackMatrix(screenSize, cornerTopPoint);
            // The nested save/restore keeps setMatrix from carrying over to the mask color and the
            // shadow drawn afterwards.
            canvas.save();
            canvas.setMatrix(matrix);
            textPanel2.drawContent(canvas, CurlUtil.getPagePadding().right, 0, paint);
            canvas.restore();

            canvas.drawColor(CurlUtil.getBackPageMaskColor());
            if (!CurlUtil.isShadowDisabled()) {
                GradientDrawable drawable = CurlUtil.getBackShadow();
                Rect bounds = CurlUtil.getSlideBackShadowBounds(cornerBottomPoint, shadowBottomPoint, screenSize);
                drawable.setBounds(bounds);
                drawable.draw(canvas);
            }
        } else {
            canvas.clipPath(path);
            // Curl mode limits drawing to the polygon from both vertices, the front end point, the
            // touch point and the back end point, which is the visible back of the fold.
            canvas.clipPath(CurlUtil.createPath(backCurve.vertex, frontCurve.vertex, frontCurve.end, touchPoint, backCurve.end), Region.Op.INTERSECT);
            canvas.clipRect(0, 0, screenSize.width, screenSize.height);
            Matrix matrix = CurlUtil.getCurlBackMatrix(cornerPoint, frontCurve, backCurve);
            // The extra scale depends on orientation and canvas width and is applied before the
            // curl matrix.
            matrix.preConcat(CurlUtil.getScaleMatrix(screenSize.landscape, canvas.getWidth()));

            canvas.save();
            canvas.setMatrix(matrix);
            textPanel2.drawContent(canvas, CurlUtil.getPagePadding().right, 0, paint);
            canvas.restore();
            canvas.drawColor(CurlUtil.getBackPageMaskColor());
            // Rotating about the fold start lines the gradient's bounds up with the fold line.
            canvas.rotate(rotationAngle, frontCurve.start.x, frontCurve.start.y);
            if (!CurlUtil.isShadowDisabled()) {
                GradientDrawable drawable = isTurningRight ? CurlUtil.getBackShadow() : CurlUtil.getBackShadowReversed();
                Rect rect = CurlUtil.getBackShadowBounds(isTurningRight, frontCurve, backCurve, pageDiagonal);
                drawable.setBounds(rect);
                drawable.draw(canvas);
            }
        }
        canvas.restore();
        paint.setColorFilter(tempFilter);
    }

    /**
     * 绘制后页
     */
    private void drawBackPage(Canvas canvas, TextPanel2 textPanel2, Path path) throws Throwable {
        if (canvas == null) {
            return;
        }

        canvas.save();
        Path bottomPath = CurlUtil.createPath(cornerBottomPoint, pageBottomRight, pageTopRight, cornerTopPoint);
        if (!isFlipping) {
            bottomPath = CurlUtil.createCurlPath(frontCurve, backCurve, touchPoint, cornerPoint);
        }
        path.set(bottomPath);

        if (isAntiAlias) {
            // Returns early but still restores the canvas to match the save above. path has
            // already been set, so later steps of drawPage still clip with it.
            if (backCurve.control.x < 0) {
                canvas.restore();
                return;
            }
            if (isLargeScreen()) {
                paint.setAntiAlias(touchPoint.x > 0);
                paint.setSubpixelText(touchPoint.x > 0);
            }
        }

        // From API 26 the outside of path is clipped with DIFFERENCE, and older builds use XOR.
        // Newer platforms refuse the expanding ops; the two give the same area when path lies
        // inside the current clip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        } else {
            canvas.clipPath(path, Region.Op.XOR);
        }
        canvas.clipRect(0, 0, screenSize.width, screenSize.height);
        textPanel2.drawContent(canvas, CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), 0, paint);
        canvas.restore();
    }

    /**
     * 绘制前页Bitmap
     */
    private Path drawBitmapPage(Bitmap bitmap, Canvas canvas, TextPanel2 textPanel) throws Throwable {
        if (canvas == null) {
            return null;
        }
        canvas.save();

        if (isAntiAlias && isLargeScreen()) {
            paint.setAntiAlias(touchPoint.x > 0);
            paint.setSubpixelText(touchPoint.x > 0);
        }

        textPanel.drawBitmapContent(bitmap, canvas, CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), touchPoint.y, paint);

        canvas.restore();
        return null;
    }

    /**
     * 绘制当前页
     */
    private Path drawNextPage(Canvas canvas, TextPanel2 textPanel2, Path path) throws Throwable {
        if (canvas == null) {
            return path;
        }
        canvas.save();

        if (isAntiAlias && isLargeScreen()) {
            paint.setAntiAlias(touchPoint.x > 0);
            paint.setSubpixelText(touchPoint.x > 0);
        }
        Path clip = path;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(clip, Region.Op.DIFFERENCE);
        } else {
            canvas.clipPath(clip, Region.Op.XOR);
        }
        canvas.clipRect(0, 0, screenSize.width, screenSize.height);

        textPanel2.drawContent(canvas, (cornerBottomPoint.x - screenSize.width) + CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), 0, paint);

        canvas.restore();
        return path;
    }

    /**
     * 绘制边缘阴影
     */
    private void drawPageShadow(Canvas canvas, TextPanel2 textPanel2, Path path) throws Throwable {
        if (canvas == null) {
            return;
        }
        if (path == null) {
            return;
        }
        canvas.save();

        if (isAntiAlias && isLargeScreen()) {
            paint.setAntiAlias(touchPoint.x < 0);
            paint.setSubpixelText(touchPoint.x < 0);
        }
        canvas.clipPath(path);
        canvas.clipPath(CurlUtil.createPath(shadowBottomPoint, pageBottomRight, pageTopRight, shadowTopPoint), Region.Op.INTERSECT);
        canvas.clipRect(0, 0, screenSize.width, screenSize.height);
        canvas.translate(CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), 0);
        textPanel2.drawContent(canvas, 0, 0, paint);
        GradientDrawable drawable = CurlUtil.getFrontShadow();
        Rect rect = CurlUtil.getSlideShadowBounds(cornerBottomPoint, screenSize);
        drawable.setBounds(rect);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制翻转阴影
     */
    private void drawFlipShadow(Canvas canvas, TextPanel2 textPanel2, Path path) throws Throwable {
        if (canvas == null) {
            return;
        }
        if (path == null) {
            return;
        }
        canvas.save();

        if (isAntiAlias && isLargeScreen()) {
            paint.setAntiAlias(touchPoint.x < 0);
            paint.setSubpixelText(touchPoint.x < 0);
        }

        if (isFlipping) {
            canvas.clipPath(path);
            canvas.clipPath(CurlUtil.createPath(shadowBottomPoint, pageBottomRight, pageTopRight, shadowTopPoint), Region.Op.INTERSECT);
            canvas.clipRect(0, 0, screenSize.width, screenSize.height);
            // The inner save confines the content translation, so the shadow bounds below stay in
            // screen coordinates.
            canvas.save();

            canvas.translate(CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), 0);
            textPanel2.drawContent(canvas, 0, 0, paint);
            canvas.restore();
            if (!CurlUtil.isShadowDisabled()) {
                GradientDrawable drawable = CurlUtil.getFrontShadow();
                CurlUtil.computeSlideFrontShadowBounds(cornerBottomPoint, shadowBottomPoint, screenSize, pageRect);
                drawable.setBounds(pageRect);
                drawable.draw(canvas);
            }

        } else {

            Path curlPath = CurlUtil.createPath(frontCurve.start, frontCurve.vertex, backCurve.vertex, backCurve.start, cornerPoint);
            canvas.clipPath(path);
            canvas.clipPath(curlPath, Region.Op.INTERSECT);
            canvas.clipRect(0, 0, screenSize.width, screenSize.height);
            canvas.save();
            canvas.translate(CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), 0);
            textPanel2.drawContent(canvas, 0, 0, paint);
            canvas.restore();
            canvas.rotate(rotationAngle, frontCurve.start.x, frontCurve.start.y);
            if (!CurlUtil.isShadowDisabled()) {
                GradientDrawable drawable = isTurningRight ? CurlUtil.getFrontShadow() : CurlUtil.getFrontShadowReversed();
                CurlUtil.computeFrontShadowBounds(isTurningRight, frontCurve, pageDiagonal, dragDistance, pageRect);
                drawable.setBounds(pageRect);
                drawable.draw(canvas);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制简单页面
     */
    private Path drawSimplePage(Canvas canvas, TextPanel2 textPanel2) throws Throwable {
        if (canvas == null) {
            return null;
        }
        canvas.save();

        if (isAntiAlias && isLargeScreen()) {
            paint.setAntiAlias(touchPoint.x < 0);
            paint.setSubpixelText(touchPoint.x < 0);
        }

        textPanel2.drawContent(canvas, CurlUtil.getContentOffset(CurlUtil.getPagePadding().left), 0, paint);
        canvas.restore();
        return null;
    }

    /**
     * Classifies using the stored cornerMode as the touch area.
     */
    public int getTouchArea(float x, float y) {
        return calcTouchState(x, y, cornerMode);
    }

    // 判断滑动路径
    public int calcTouchState(float currentX, float currentY, int touchArea) {
        float deltaX = downPoint.x - currentX;

        if (touchArea == 0 || (!isTouchLocked && touchArea == 2 && (Math.abs(deltaX) > CurlUtil.touchSlop))) {
            if (deltaX < -CurlUtil.touchSlop) {
                setState(STATE_FORWARD);
            } else if (deltaX > CurlUtil.touchSlop) {
                setState(STATE_BACKWARD);
            } else if (currentX < (screenSize.width / 3)) {
                if (ReadSettings.getInstance().isLeftSideNextPage()) {
                    setState(STATE_BACKWARD);
                } else {
                    setState(STATE_FORWARD);
                }
            } else {
                setState(STATE_BACKWARD);
            }
            isTouchLocked = (touchArea == 2);
            return getState();
        }

        return getState();
    }

    /**
     * Copies the view's drawing cache with createBitmap, so the result does not depend on the
     * cache, which is switched off right afterwards. It returns null when there is no view or no
     * cache bitmap.
     */
    public Bitmap getPageBitmap() {
        if (view != null) {
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache(true);
            Bitmap bmp = view.getDrawingCache(true);
            Bitmap result = null;
            if (bmp != null) {
                BitmapDrawable bitmap = new BitmapDrawable(Bitmap.createBitmap(bmp));
                bitmap.setTargetDensity(ReadSettings.getInstance().getDensityDpi());
                result = bitmap.getBitmap();
            }
            view.setDrawingCacheEnabled(false);
            return result;
        }
        return null;
    }

    /**
     * 是否在坐标原点
     */
    public boolean isAtOrigin() {
        // True only for a corner exactly on the left edge.
        return cornerPoint.x == 0;
    }

    /**
     * 是否已卷曲
     */
    public boolean isCurled() {
        return isFlipping;
    }

    /**
     * 获取角点位置
     */
    public PointF getCornerAnchorPoint(int mode) {
        PointF cornerAnchorPoint = new PointF();
        if (mode == 1) {
            cornerAnchorPoint.x = 0.1f;
            cornerAnchorPoint.y = screenSize.height >> 1;
        } else {
            cornerAnchorPoint.x = screenSize.width - 0.1f;
            cornerAnchorPoint.y = screenSize.height;
        }
        return cornerAnchorPoint;
    }

    /**
     * 获取角落偏移点
     */
    public PointF getCornerAnchorOffset(int mode) {
        PointF pointF = new PointF();
        if (mode == 1) {
            pointF.x = 0.1f;
            pointF.y = screenSize.height >> 1;
        } else {
            pointF.x = (float) screenSize.width - 0.1f;
            pointF.y = screenSize.height;
        }
        return pointF;
    }

    /**
     * 绘制
     */
    public void drawPage(Canvas canvas, TextPanel2 firstTextPanel, TextPanel2 secondTextPanel2, int type) throws Throwable {
        canvas.save();

        updateCurve(type);
        TextPanel2 textPanel2_2 = null;
        TextPanel2 textPanel2_1 = null;


        if (type == DIRECTION_FORWARD || type == STATE_FORWARD) {
            textPanel2_2 = firstTextPanel;
            textPanel2_1 = secondTextPanel2;

            if (textPanel2_2 != null && !textPanel2_2.hasSelection()) {
                textPanel2_2 = null;
            }

            if (textPanel2_1 != null && !textPanel2_1.hasSelection()) {
                textPanel2_1 = null;
            }

        } else if (type == DIRECTION_BACKWARD || type == STATE_BACKWARD) {
            if (firstTextPanel != null && !firstTextPanel.hasSelection()) {
                firstTextPanel = null;
            }

            if (secondTextPanel2 != null && !secondTextPanel2.hasSelection()) {
                secondTextPanel2 = null;
            }

            textPanel2_2 = secondTextPanel2;
            textPanel2_1 = firstTextPanel;
        }

        // If no back panel is drawn, clipPath stays empty after this reset, and drawFlipShadow
        // clips to that empty path.
        clipPath.reset();
        if (textPanel2_1 != null) {
            drawBackPage(canvas, textPanel2_1, clipPath);
            drawFrontShadow(canvas, textPanel2_1, clipPath);
        }

        if (textPanel2_2 != null) {
            drawFlipShadow(canvas, textPanel2_2, clipPath);
        }


        // Fold shadows are skipped only when anti-aliasing is on and backCurve.control.x is not
        // positive, matching the early return in drawBackPage.
        if (!isAntiAlias || backCurve.control.x > 0) {
            if (isFlipping) {
                drawShadowOnly(canvas, clipPath);
            } else {
                drawFoldShadow(canvas, clipPath);
            }
        }
        canvas.restore();
    }

    /**
     * 绘制多页Bitmap
     */
    public void drawBitmapPages(Bitmap bitmap, Canvas canvas, TextPanel2 firstTextPanel, TextPanel2 secondTextPanel, int type) throws Throwable {
        // The second panel is painted first so that the first panel's bitmap lands on top.
        if (secondTextPanel != null) {
            drawSimplePage(canvas, secondTextPanel);
        }

        // 绘制前页
        if (firstTextPanel != null) {
            drawBitmapPage(bitmap, canvas, firstTextPanel);
        }
    }

    /**
     * 绘制多页
     */
    public void drawPages(Canvas canvas, TextPanel2 firstTextPanel, TextPanel2 secondTextPanel2, int type) throws Throwable {
        updateCornerPoints(type);

        TextPanel2 textPanel2_2 = null;
        TextPanel2 textPanel2_1 = null;

        if (type == DIRECTION_FORWARD || type == STATE_FORWARD) {
            textPanel2_2 = secondTextPanel2;
            textPanel2_1 = firstTextPanel;
            if (textPanel2_1 == null || !textPanel2_1.hasSelection()) {
                textPanel2_1 = null;
            }

            if (textPanel2_2 != null && !textPanel2_2.hasSelection()) {
                textPanel2_2 = null;
            }

        } else if (type == DIRECTION_BACKWARD || type == STATE_BACKWARD) {

            textPanel2_2 = firstTextPanel;
            textPanel2_1 = secondTextPanel2;

            if (textPanel2_2 == null || !textPanel2_2.hasSelection()) {
                textPanel2_2 = null;
            }

            if (textPanel2_1 == null || !textPanel2_1.hasSelection()) {
                textPanel2_1 = null;
            }
        }

        Path Page_path;
        Page_path = CurlUtil.createSlidePath(cornerBottomPoint, pageBottomRight, pageTopRight, cornerTopPoint);

        // Draw shadow
        if (textPanel2_1 != null) {
            drawPageShadow(canvas, textPanel2_1, Page_path); // 绘制边缘阴影
        }
        //  next page
        if (textPanel2_2 != null) {
            drawNextPage(canvas, textPanel2_2, Page_path); // 绘制下一页
        }
    }


    public void release() {
    }

    /**
     * 重置旋转
     */
    public void resetRotation() {
        rotationAngle = 0;
    }

    /**
     * 重置触摸点
     */
    public void resetPoints() {
        downPoint.set(0, 0);
        touchPoint.set(0.01f, 0.01f);
        startPoint.set(0, 0);
        cornerMode = 3;
    }

    /**
     * 设置状态
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * 设置角落模式
     */
    public void setCornerMode(int mode) {
        cornerMode = mode;
    }

    /**
     * 设置画笔
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    /**
     * 设置屏幕尺寸
     */
    public void setScreenSize(int width, int height) {
        if (ReadSettings.getInstance().isReserveRightEdge()) {
            Rect rect = CurlUtil.getPagePadding();
            screenSize.width = width - rect.right;
        } else {
            screenSize.width = width;
        }
        screenSize.height = height;
        screenSize.landscape = width > height;
        if (isLargeScreen()) {
            maxWidthForward = 450;
            maxWidthBackward = 450;
        }
        pageDiagonal = (float) screenSize.getDiagonal();
    }

    /**
     * 设置抗锯齿
     */
    public void setAntiAlias(boolean isAntiAlias) {
        this.isAntiAlias = isAntiAlias;
    }

    /**
     * 开始触摸
     */
    public void startTouch(float x, float y, boolean isSecondary) {
        isFlipping = CurlUtil.initTouch(screenSize, touchPoint, downPoint, x, y, isSecondary);

        if (cornerMode == 0 || (!isDirectionLocked && cornerMode == 2)) {
            CurlUtil.computeCorner(cornerPoint, downPoint, touchPoint, screenSize);
            isTurningRight = CurlUtil.isRightSideCorner(screenSize, cornerPoint);
            isDirectionLocked = (cornerMode == 2);
        }
    }

    /**
     * 开始翻转
     */
    public void startFlip(float x, float y, boolean isSecondary) {
        isTouchLocked = false;
        isDirectionLocked = false;
        setState(PageCurl.STATE_NONE);
        cornerMode = 0;
        isFlipping = CurlUtil.initTouch(screenSize, downPoint, null, x, y, isSecondary);
    }

    /**
     * 开始移动
     */
    public void startMove(float x, float y) {
        isTouchLocked = false;
        isDirectionLocked = false;
        setState(PageCurl.STATE_NONE);
        cornerMode = 0;
        CurlUtil.setPoint(downPoint, x, y);
    }

    /**
     * 开始线性移动
     */
    public void startMoveLinear(float x, float y) {
        isTouchLocked = false;
        isDirectionLocked = false;
        setState(PageCurl.STATE_NONE);
        cornerMode = 0;
        CurlUtil.setPointLinear(downPoint, x, y);
    }

    /**
     * 移动触摸点
     */
    public void moveTouchPoint(float x, float y) {
        CurlUtil.setPoint(touchPoint, x, y);
        if (cornerMode == 0 || (!isDirectionLocked && cornerMode == 2)) {
            CurlUtil.updateCorner(cornerPoint, touchPoint);
            isTurningRight = CurlUtil.isRightSideCorner(screenSize, cornerPoint);
            isDirectionLocked = (cornerMode == 2);
        }
    }

    /**
     * 线性移动触摸点
     */
    public void moveTouchPointLinear(float x, float y) {
        CurlUtil.setPointLinear(touchPoint, x, y);
        if (cornerMode == 0 || (!isDirectionLocked && cornerMode == 2)) {
            CurlUtil.updateCorner(cornerPoint, touchPoint);
            isTurningRight = CurlUtil.isRightSideCorner(screenSize, cornerPoint);
            isDirectionLocked = (cornerMode == 2);
        }
    }

    /**
     * 开始辅助触摸
     */
    public void startSecondaryTouch(float x, float y, boolean isSecondary) {
        isTouchLocked = false;
        isDirectionLocked = false;
        cornerMode = 1;
        isFlipping = CurlUtil.initTouch(screenSize, startPoint, downPoint, x, y, isSecondary);
    }

    /**
     * 移动辅助点
     */
    public void moveSecondaryPoint(float x, float y) {
        isTouchLocked = false;
        isDirectionLocked = false;
        cornerMode = 1;
        CurlUtil.setPoint(startPoint, x, y);
    }

    /**
     * 线性移动辅助点
     */
    public void moveSecondaryPointLinear(float x, float y) {
        isTouchLocked = false;
        isDirectionLocked = false;
        cornerMode = 1;
        CurlUtil.setPointLinear(startPoint, x, y);
    }

    /**
     * 拖拽是否足够远
     */
    public boolean isDragFarEnough() {
        int width = screenSize.width;
        return Math.hypot(touchPoint.x - cornerPoint.x, touchPoint.y - cornerPoint.y) > (width / 10);
    }

    /**
     * 设置关联视图
     */
    public void setView(View v) {
        this.view = v;
    }

    /**
     * 是否旋转为零
     */
    public boolean isRotationZero() {
        return rotationAngle == 0;
    }

    /**
     * Slide-mode fold shadow: a gradient outside path whose size comes from the edge, the shadow
     * line and 17% of dragDistance.
     */
    public void drawShadowOnly(Canvas canvas, Path path) {
        if (canvas == null) {
            return;
        }

        if (path == null) {
            return;
        }

        canvas.save();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        } else {
            canvas.clipPath(path, Region.Op.XOR);
        }
        canvas.clipRect(0, 0, screenSize.width, screenSize.height);
        if (!CurlUtil.isShadowDisabled()) {
            GradientDrawable drawable = CurlUtil.getFoldShadow();
            CurlUtil.computeSlideFoldShadowBounds(cornerBottomPoint, shadowBottomPoint, dragDistance * 0.17f, screenSize, shadowRect);
            drawable.setBounds(shadowRect);
            drawable.draw(canvas);
        }
        canvas.restore();
    }

    /**
     * Curl-mode fold shadows: one gradient along the front curve and one along the back curve.
     * Each is clipped outside path and inside its triangle from tempPoint and touchPoint to that
     * curve's control and start.
     */
    public void drawFoldShadow(Canvas canvas, Path path) throws Throwable {
        float dis;
        int sdkInt = Build.VERSION.SDK_INT;
        if (canvas == null) {
            return;
        }
        if (path == null) {
            return;
        }
        // Shadow thickness. Example: a 500 px drag gives 85 px.
        dis = dragDistance * 0.17f;
        CurlUtil.computeFoldShadowPoint(frontCurve, touchPoint, isTurningRight, dis, tempPoint);
        float frontAngle = CurlUtil.getAngle((touchPoint.x - frontCurve.control.x), frontCurve.control.y - touchPoint.y);
        Drawable gradient;
        // The front shadow is drawn only when the corner is on the top or bottom edge and the
        // front angle falls in the ranges tested here.
        if ((cornerPoint.y == screenSize.height && frontAngle > -89.0f) || (cornerPoint.y == 0 && (frontAngle < -95.0f || frontAngle > 0))) {
            canvas.save();
            if (sdkInt >= Build.VERSION_CODES.O) {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            } else {
                canvas.clipPath(path, Region.Op.XOR);
            }
            canvas.clipPath(CurlUtil.createPath(tempPoint, touchPoint, frontCurve.control, frontCurve.start), Region.Op.INTERSECT);
            canvas.clipRect(0, 0, this.screenSize.width, this.screenSize.height);
            if (!CurlUtil.isShadowDisabled()) {
                if (this.isTurningRight) {
                    gradient = CurlUtil.getFoldShadowReversed();
                } else {
                    gradient = CurlUtil.getFoldShadow();
                }
                CurlUtil.computeFoldShadowBounds(this.isTurningRight, this.frontCurve, this.pageDiagonal, dis, this.shadowRect);
                gradient.setBounds(this.shadowRect);
                canvas.rotate(CurlUtil.getAngle(this.touchPoint.x - this.frontCurve.control.x, this.frontCurve.control.y - this.touchPoint.y), this.frontCurve.control.x, this.frontCurve.control.y);
                gradient.draw(canvas);
            }
            canvas.restore();
        }
        // The back angle passes the y difference first, unlike the front angle, and is reused as
        // the rotation for the side gradient.
        float backAngle = CurlUtil.getAngle(this.backCurve.control.y - this.touchPoint.y, this.backCurve.control.x - this.touchPoint.x);
        if ((this.cornerPoint.y == this.screenSize.height && backAngle < 85.0f) || (this.cornerPoint.y == 0 && backAngle > -85.0f)) {
            canvas.save();
            if (sdkInt >= Build.VERSION_CODES.O) {
                canvas.clipPath(path, Region.Op.DIFFERENCE);
            } else {
                canvas.clipPath(path, Region.Op.XOR);
            }
            canvas.clipPath(CurlUtil.createPath(tempPoint, touchPoint, backCurve.control, backCurve.start), Region.Op.INTERSECT);
            canvas.clipRect(0, 0, screenSize.width, screenSize.height);
            if (!CurlUtil.isShadowDisabled()) {
                if (isTurningRight) {
                    gradient = CurlUtil.getSideFoldShadowReversed();
                } else {
                    gradient = CurlUtil.getSideFoldShadow();
                }
                CurlUtil.computeSideFoldShadowBounds(isTurningRight, backCurve, pageDiagonal, dis, screenSize, shadowRect);
                gradient.setBounds(shadowRect);
                canvas.clipRect(0, 0, screenSize.width, screenSize.height);
                // Rotating about the back control point lines the gradient's bounds up with the
                // back fold edge.
                canvas.rotate(backAngle, backCurve.control.x, backCurve.control.y);
                gradient.draw(canvas);
            }
            canvas.restore();
        }
    }

    // 获取拖拽点位置
    public PointF getCornerPoint() {
        return cornerPoint;
    }

    /**
     * Scroll targets are computed by CurlUtil from startPoint, cornerPoint and the screen size for
     * the given action.
     */
    public Point getCornerPointFor(int dragAction) {
        return CurlUtil.getCurlScrollTarget(startPoint, cornerPoint, screenSize, dragAction);
    }

    public Point getSecondaryCorner(int action) {
        return CurlUtil.getSlideScrollTarget(startPoint, screenSize, action);
    }

    /**
     * The first matching rule wins; the threshold is width/24, which is 45 for a width of 1080.
     * Example: forward state, down x 300 and start x 400 give deltaX −100, so the result is
     * STATE_FORWARD. Small moves fall through to position tests against width/3. STATE_NONE, or a
     * start exactly at width/3 after a small move, returns 0.
     */
    public int getFlipDirection() {
        int currentState = getState();
        float deltaX = downPoint.x - startPoint.x;

        if (currentState == PageCurl.STATE_FORWARD && deltaX < -(screenSize.width / 24)) {
            return PageCurl.STATE_FORWARD;
        } else if (currentState == PageCurl.STATE_FORWARD && deltaX > CurlUtil.touchSlop) {
            return PageCurl.DIRECTION_FORWARD;
        } else if (currentState == PageCurl.STATE_BACKWARD && deltaX > screenSize.width / 24) {
            return PageCurl.STATE_BACKWARD;
        } else if (currentState == PageCurl.STATE_BACKWARD && deltaX < -CurlUtil.touchSlop) {
            return PageCurl.DIRECTION_BACKWARD;
        } else if (currentState == PageCurl.STATE_FORWARD && startPoint.x < screenSize.width / 3) {
            return PageCurl.STATE_FORWARD;
        } else if (currentState == PageCurl.STATE_FORWARD && startPoint.x > screenSize.width / 3) {
            return PageCurl.DIRECTION_FORWARD;
        } else if (currentState == PageCurl.STATE_BACKWARD && startPoint.x > screenSize.width / 3) {
            return PageCurl.STATE_BACKWARD;
        } else if (currentState == PageCurl.STATE_BACKWARD && startPoint.x < screenSize.width / 3) {
            return ReadSettings.getInstance().isLeftSideNextPage() ? PageCurl.STATE_BACKWARD : PageCurl.DIRECTION_BACKWARD;
        } else {
            return 0;
        }
    }

    public int getState() {
        return this.state;
    }

    /**
     * Mode 0 returns the touch-slop value itself; every other mode returns 1.3.
     */
    public float getCurveScale() {
        return this.cornerMode == 0 ? CurlUtil.touchSlop : 1.3f;
    }

    public Point getCornerPointOf(int action) {
        return CurlUtil.getAutoScrollTarget(startPoint, cornerPoint, screenSize, action);
    }

    /**
     * DIRECTION_* actions get the fixed default. STATE_FORWARD gets the forward limit, and any
     * other value, including STATE_NONE, gets the backward limit.
     */
    public int getMaxWidth(int action) {
        if (action == PageCurl.DIRECTION_BACKWARD || action == PageCurl.DIRECTION_FORWARD) {
            return DEFAULT_MAX_SIZE;
        } else if (action == PageCurl.STATE_FORWARD) {
            return maxWidthForward;
        } else {
            return maxWidthBackward;
        }
    }

    /**
     * The height limits keep their initial value, since setScreenSize raises only the widths.
     */
    public int getMaxHeight(int action) {
        if (action == PageCurl.DIRECTION_BACKWARD || action == PageCurl.DIRECTION_FORWARD) {
            return DEFAULT_MAX_SIZE;
        } else if (action == PageCurl.STATE_FORWARD) {
            return maxHeightForward;
        } else {
            return maxHeightBackward;
        }
    }

    public float getShadowOffset() {
        // Integer division happens before the float addition. Example: width 1080 gives 1 + 45 =
        // 46.0.
        return 1.0f + (this.screenSize.width / 24);
    }

    /**
     * Returns the internal object, so changes by the caller alter this instance's state.
     * getLastPoint does the same with startPoint.
     */
    public PointF getDownPoint() {
        return this.downPoint;
    }

    public float getTouchY() {
        return this.touchPoint.y;
    }

    public PointF getLastPoint() {
        return this.startPoint;
    }

}
