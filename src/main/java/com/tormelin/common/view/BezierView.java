/*
 * Draws a small stroked outline, a horizontal bar that closes from both ends, and a gradient arc
 * around them. Each is revealed in proportion to a progress value from 0 to 1. setProgress and
 * startProgressAnimation cut visible pieces out of the full paths built once in initPaths and
 * store them in segment1 to segment3 and sweepAngle; onDraw only paints what they left there. A
 * separate rotation value, fed through setRotate by the listener built in initRotateAnimator,
 * turns only the arc. onMeasure records the view size that onDraw uses to centre the drawing and
 * to size the optional white disc.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.TextView;

import c.f.a.q;
import com.tormelin.mainutil.AppUtils;

/**
 * 贝塞尔效果刷新
 */
public class BezierView extends TextView {

	/**
	 * Size of the drawing box; every path coordinate is relative to its top-left corner, and
	 * onDraw centres this box in the view. ringLength is filled in by initPaths from the measured
	 * bar path.
	 */
	float sweepAngle = 0f, defaultWidth = AppUtils.getFrameDpInt(20f), defaultHeight = AppUtils.getFrameDpInt(18f),
			ringLength;
	/**
	 * ringY is the height of the bar and where the outline's stem ends; strokeInset rounds the
	 * outline's corners, and arrowSize is both the half-width and the depth of the point under its
	 * bottom edge.
	 */
	int ringY = AppUtils.getFrameDpInt(13), ringRadius = AppUtils.getFrameDpInt(15),
			strokeInset = AppUtils.getFrameDpInt(2), arrowSize = AppUtils.getFrameDpInt(3),
			strokeWidth = AppUtils.getFrameDpInt(1);

	/**
	 * rotation starts at -90 because canvas arc angles begin at 3 o'clock, so the arc starts at 12
	 * o'clock; progress holds the last value accepted by setProgress.
	 */
	float outlineLength, rotation = -90f, progress = 0f;

	/**
	 * Visible pieces of the outline (segment1) and of the bar (segment2 from its left end,
	 * segment3 from its right end), rebuilt on each progress change and drawn as they are by
	 * onDraw.
	 */
	Path segment1, segment2, segment3;

	PathMeasure outlinePathMeasure, ringPathMeasure;
	Path outlinePath = new Path();
	Path ringPath = new Path();
	/**
	 * arcPaint is copied from paint after the stroke settings are made, so only the shader added
	 * in initPaths sets it apart.
	 */
	Paint paint = new Paint(), arcPaint;
	RectF arcBounds;

	private q rotateAnimator;

	int strokeColor = Color.parseColor("#ff6eaefe");
	private int radius, width, height;

	public BezierView(Context context) {
		this(context, null);
	}

	public BezierView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(strokeColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);

		arcPaint = new Paint(paint);
		// Paths are built before the rotation listener, and any later progress call reads the
		// measures and segment paths created here.
		initPaths();
		initRotateAnimator();
	}

	private void initPaths() {
		// Traced clockwise from just right of the top centre. Each cubic whose first control point
		// equals the current point rounds a corner by strokeInset. The bottom edge dips to a point
		// arrowSize below it. The path ends by curving into the top centre and dropping straight
		// to ringY, so the stroke grows as one continuous line.
		outlinePath.moveTo(defaultWidth / 2 + strokeInset, 0);
		outlinePath.lineTo(defaultWidth - strokeInset, 0);
		outlinePath.cubicTo(defaultWidth - strokeInset, 0, defaultWidth, 0, defaultWidth, strokeInset);
		outlinePath.lineTo(defaultWidth, defaultHeight - strokeInset);
		outlinePath.cubicTo(defaultWidth, defaultHeight - strokeInset, defaultWidth, defaultHeight,
				defaultWidth - strokeInset, defaultHeight);
		outlinePath.lineTo(defaultWidth / 2 + arrowSize, defaultHeight);
		outlinePath.lineTo(defaultWidth / 2, defaultHeight + arrowSize);
		outlinePath.lineTo(defaultWidth / 2 - arrowSize, defaultHeight);
		outlinePath.lineTo(strokeInset, defaultHeight);
		outlinePath.cubicTo(strokeInset, defaultHeight, 0, defaultHeight, 0, defaultHeight - strokeInset);
		outlinePath.lineTo(0, strokeInset);
		outlinePath.cubicTo(0, strokeInset, 0, 0, strokeInset, 0);
		outlinePath.lineTo(defaultWidth / 2 - strokeInset, 0);
		outlinePath.cubicTo(defaultWidth / 2 - strokeInset, 0, defaultWidth / 2, 0, defaultWidth / 2, strokeInset);
		outlinePath.lineTo(defaultWidth / 2, ringY);

		// A horizontal line of length ringRadius centred in the box, running right to left at
		// ringY.
		ringPath.moveTo((defaultWidth - ringRadius) / 2 + ringRadius, ringY);
		ringPath.lineTo((defaultWidth - ringRadius) / 2, ringY);
		final SweepGradient shader = new SweepGradient(defaultWidth / 2, defaultHeight / 2,
				new int[] { Color.parseColor("#f4f7f9"), Color.parseColor("#a9cfff"), strokeColor }, null);
		arcPaint.setShader(shader);
		arcBounds = new RectF();
		// Square bounds from -0.4W to 1.4W on both axes, centred at (W/2, W/2), the same pivot
		// onDraw rotates about; e.g. W = 20 gives bounds -8..28 and an arc radius of 18.
		arcBounds.left = -defaultWidth * 0.4f;
		arcBounds.top = -defaultWidth * 0.4f;
		arcBounds.right = defaultWidth * 1.4f;
		arcBounds.bottom = defaultWidth * 1.4f;

		// forceClosed is false, so the lengths are those of the open paths; both are measured once
		// since the paths are not changed afterwards.
		outlinePathMeasure = new PathMeasure(outlinePath, false);
		ringPathMeasure = new PathMeasure(ringPath, false);
		ringLength = ringPathMeasure.getLength();
		outlineLength = outlinePathMeasure.getLength();
		segment1 = new Path();
		segment2 = new Path();
		segment3 = new Path();
	}

	private void initRotateAnimator() {
		rotateAnimator = q.c0(-90f, 270f);
		// Each update casts the current value to Float and hands it to setRotate; the two
		// endpoints are 360 apart and the first equals the initial rotation.
		rotateAnimator.F(new q.g() {
			@Override
			public void onAnimationUpdate(q animation) {
				final float ret = (Float)animation.N();
				setRotate(ret);
			}
		});
	}

	public void startRotation() { // 间隔2秒
		rotateAnimator.k(2000);
		rotateAnimator.r0(Integer.MAX_VALUE);
		rotateAnimator.r();
	}

	/**
	 * Cuts the same segments as setProgress but skips its 0.02 threshold, its API 19 step and the
	 * progress field; the listener writes into the same shared segment paths.
	 */
	public void startProgressAnimation() {
		q progressAnimator = q.c0(0, 1f);
		progressAnimator.F(new q.g() {
			@Override
			public void onAnimationUpdate(q animation) {
				final float ret = (Float)animation.N();
				segment1.reset();
				segment3.reset();
				segment2.reset();
				outlinePathMeasure.getSegment(0, outlineLength * ret, segment1, true);
				ringPathMeasure.getSegment(0, ringLength * ret * 0.5f, segment3, true);
				ringPathMeasure.getSegment(ringLength * (0.5f + (1 - ret) / 2), ringLength, segment2, true);
				sweepAngle = 360f * ret;
				invalidate();
			}
		});
		progressAnimator.k(2000);
		progressAnimator.r();
	}

	/**
	 * Only the rotation is cancelled and reset to -90; no redraw is requested, so the reset start
	 * shows at the next draw.
	 */
	public void stopAnimation() {
		if (rotateAnimator != null) {
			rotateAnimator.cancel();
		}
		rotation = -90f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shared paint is switched to a white fill for the disc, and its earlier style,
		// colour, dither and anti-alias are restored afterwards, because the same paint strokes
		// the segments below.
		if (drawBackground) {
			int orgColor = paint.getColor();
			Paint.Style orgStyle = paint.getStyle();
			boolean orgDither = paint.isDither();
			boolean orgAntiAlias = paint.isAntiAlias();

			paint.setDither(true);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			// Centred in the view with radius one less than half the larger side; e.g. a 40 by 30
			// view gives a disc of radius 19 at (20, 15).
			canvas.drawCircle(width / 2, height / 2, radius - 1, paint);

			paint.setStyle(orgStyle);
			paint.setColor(orgColor);
			paint.setDither(orgDither);
			paint.setAntiAlias(orgAntiAlias);
		}
		canvas.save();
		// Centres the drawing box; e.g. a view 40 wide and a box 20 wide shift it right by 10.
		canvas.translate((width - defaultWidth) / 2, (height - defaultHeight) / 2);
		canvas.drawPath(segment1, paint);
		canvas.drawPath(segment2, paint);
		canvas.drawPath(segment3, paint);
		// The rotation comes after the segments are drawn so it turns only the arc; restore then
		// undoes both transforms.
		canvas.rotate(rotation, defaultWidth / 2, defaultWidth / 2);
		canvas.drawArc(arcBounds, 0, sweepAngle, false, arcPaint);
		canvas.restore();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int width, height;

		// Any mode but EXACTLY (AT_MOST or UNSPECIFIED) falls back to the default box size,
		// truncated to int, and ignores the offered size.
		if (widthSpecMode == MeasureSpec.EXACTLY) {// 确切的值
			width = widthSpecSize;
		} else {
			width = (int)defaultWidth;
		}

		if (heightSpecMode == MeasureSpec.EXACTLY) {
			height = heightSpecSize;
		} else {
			height = (int)defaultHeight;
		}
		this.width = width;
		this.height = height;
		// The fields mirror the measured size for onDraw; radius is half the larger side.
		this.radius = Math.max(width, height) / 2;

		setMeasuredDimension(width, height);
	}

	/**
	 * When true, onDraw paints a white disc behind the drawing.
	 */
	public boolean drawBackground = false;

	public void setDrawBackground(boolean drawBackground) {
		this.drawBackground = drawBackground;
	}

	public void setProgress(float progress) {
		// Changes under 0.02 are dropped: from 0.50, a call with 0.51 does nothing while 0.53
		// redraws. Since progress starts at 0, a first call below 0.02 is ignored too.
		if (Math.abs(progress - this.progress) < 0.02f)
			return;

		this.progress = progress;
		segment1.reset();
		segment3.reset();
		segment2.reset();

		// At API 19 and below a path that getSegment fills from empty may not render on a
		// hardware-accelerated canvas; a zero-length rLineTo gives each destination an operation
		// first.
		if (android.os.Build.VERSION.SDK_INT <= 19) {
			segment1.rLineTo(0, 0);
			segment3.rLineTo(0, 0);
			segment2.rLineTo(0, 0);
		}

		// Example at 0.5: segment1 is the first half of the outline, segment3 the bar from its
		// right end to its quarter point, segment2 from its three-quarter point to the left end,
		// and the arc sweeps 180 degrees; at 1 the two bar pieces meet in the middle.
		outlinePathMeasure.getSegment(0, outlineLength * progress, segment1, true);
		ringPathMeasure.getSegment(0, ringLength * progress * 0.5f, segment3, true);
		ringPathMeasure.getSegment(ringLength * (0.5f + (1 - progress) / 2), ringLength, segment2, true);
		sweepAngle = 360f * progress;
		invalidate();
	}

	public void setRotate(float rotation) {
		// postInvalidate, unlike invalidate, may be called from any thread.
		this.rotation = rotation;
		postInvalidate();
	}

}
