/*
 * Supplies the geometry for a page-turn view. From the press point it decides whether a turn
 * slides the page or curls a corner, picks and updates the dragged corner, adjusts touch points
 * for backward turns, and computes where a released turn animates to. The curl's outline joins two
 * BezierCurve values through the touch point and the corner, and the back face is drawn through a
 * reflection Matrix with shared shadow drawables, a color filter and a mask color. lastScreen is
 * set by initTouch and computeCorner and read later by setPointLinear and updateCorner, so one of
 * those must run first for the current page size. The remaining methods return margins and cutout
 * insets from ReadingPanelMargins and ReadSettings.
 */
package com.tormelin.common;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewConfiguration;

import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.changdulib.config.AnalyticsConfig;
import com.tormelin.setting.ReadSettings;
import com.tormelin.settings.MmkvHelper;

/**
 * 翻页（仿真卷页与平移）的几何计算、阴影，以及阅读页的边距与安全区。
 * 卷页：折线是角点与触点连线的中垂线，两条二次贝塞尔曲线画出卷起的边。
 */
public class CurlUtil {

	/** 一条二次贝塞尔曲线：起点、控制点、终点，vertex 为 t = 0.5 处的点。 */
	public static class BezierCurve {
		public PointF start = new PointF();
		public PointF control = new PointF();
		public PointF end = new PointF();
		public PointF vertex = new PointF();
	}

	/**
	 * Read once when the class loads, so AnalyticsConfig must already hold a context when any
	 * CurlUtil member is first used.
	 */
	public static float touchSlop = ViewConfiguration.get(AnalyticsConfig.getContext()).getScaledTouchSlop();

	private static final int SHADOW_DARK = 0x66111111;
	private static final int SHADOW_LIGHT = 0x00111111;

	/** 最近一次按下时的页面尺寸，供只带点坐标的方法使用。 */
	private static ScreenSize lastScreen = ScreenSize.fromDisplay();

	/**
	 * Each getter below builds its object on first call under the class lock and returns that same
	 * instance afterwards, so bounds one caller sets stay on it until the next caller sets its
	 * own.
	 */
	private static GradientDrawable frontShadow;
	private static GradientDrawable frontShadowReversed;
	private static GradientDrawable backShadow;
	private static GradientDrawable backShadowReversed;
	private static GradientDrawable foldShadow;
	private static GradientDrawable foldShadowReversed;
	private static GradientDrawable sideFoldShadow;
	private static GradientDrawable sideFoldShadowReversed;
	private static ColorFilter backPageColorFilter;
	private static Paint paddingPaint;

	// ---------- touch ----------

	/**
	 * 记下按下点（p1，以及 p2 不为空时也记下），返回是否按平移（竖直折线）翻页：
	 * 自动翻页或按在页面中间三分之一高度时平移，靠上下边时卷角。
	 */
	public static boolean initTouch(ScreenSize screen, PointF p1, PointF p2, float x, float y, boolean isSecondary) {
		// setPointLinear and updateCorner read this recorded size rather than a passed one, so
		// this must run at the start of each gesture.
		lastScreen = screen;
		p1.set(x, y);
		if (p2 != null) {
			p2.set(x, y);
		}
		// Example with height 1800: y strictly between 600 and 1200 slides, while y of exactly 600
		// or anything outside the band curls; isSecondary forces a slide whatever y is.
		return isSecondary || (y > screen.height / 3f && y < screen.height * 2f / 3f);
	}

	public static void setPoint(PointF point, float x, float y) {
		point.set(x, y);
	}

	/** 平移翻页用：触点贴在页面底边，折线保持竖直。 */
	public static void setPointLinear(PointF point, float x, float y) {
		// y is ignored and the point is pinned to the bottom edge of the size last recorded by
		// initTouch or computeCorner.
		point.set(x, lastScreen.height);
	}

	/** 按下点所在的一侧、上下半屏决定拖动哪个角。 */
	public static void computeCorner(PointF corner, PointF down, PointF touch, ScreenSize screen) {
		lastScreen = screen;
		// A press exactly on the vertical or horizontal midline counts as the left or top half;
		// touch is not read.
		corner.x = down.x <= screen.width / 2f ? 0 : screen.width;
		corner.y = down.y <= screen.height / 2f ? 0 : screen.height;
	}

	/** 拖动中按触点所在的上下半屏换角（左右不变）。 */
	public static void updateCorner(PointF corner, PointF touch) {
		// Only y flips, using lastScreen, so the corner switches between top and bottom as the
		// finger crosses mid-height, while the side chosen by computeCorner stays.
		corner.y = touch.y <= lastScreen.height / 2f ? 0 : lastScreen.height;
	}

	public static boolean isRightSideCorner(ScreenSize screen, PointF corner) {
		return corner.x > screen.width / 2f;
	}

	/** 触点不得与角点横坐标相同（折线计算会除以两者之差）。 */
	public static void clampTouchPoint(PointF touch, PointF corner) {
		if (touch.x == corner.x) {
			// Moves the point one pixel into the page: left for a right-side corner, right for a
			// corner at x 0.
			touch.x += corner.x > 0 ? -1 : 1;
		}
	}

	/** 往回翻（上一页卷回）时：手指移动的两倍从页面左外侧算起。 */
	public static PointF adjustCurlTouchPoint(ScreenSize screen, PointF down, PointF touch) {
		// Example with width 1080: a 300-pixel drag gives -1080 + 600 = -480. The cap at width - 1
		// keeps x off the right edge and is reached once the drag passes 1079.5 pixels.
		float x = -screen.width + 2 * (touch.x - down.x);
		return new PointF(Math.min(x, screen.width - 1), touch.y);
	}

	/** 往回翻（上一页滑入）时：页边从 0 起随手指移动的距离前进。 */
	public static PointF adjustSlideTouchPoint(ScreenSize screen, PointF down, PointF touch) {
		// A drag to the left of the press point gives 0, and x never exceeds the width; y passes
		// through unchanged.
		float x = touch.x - down.x;
		return new PointF(Math.max(0, Math.min(x, screen.width)), touch.y);
	}

	public static float getAngle(float dx, float dy) {
		// dx is atan2's first argument, so the angle is measured from the positive y axis: (0, 1)
		// gives 0 and (1, 0) gives 90, in the range -180 to 180.
		return (float) Math.toDegrees(Math.atan2(dx, dy));
	}

	/** 直线 p1p2 与 p3p4 的交点写入 out。 */
	public static void getIntersection(PointF out, PointF p1, PointF p2, PointF p3, PointF p4) {
		// Uses slope-intercept form, so neither line may be vertical (equal x at both ends), and
		// parallel lines make a1 - a2 zero; either case yields infinite or NaN coordinates.
		float a1 = (p2.y - p1.y) / (p2.x - p1.x);
		float b1 = (p1.x * p2.y - p2.x * p1.y) / (p1.x - p2.x);
		float a2 = (p4.y - p3.y) / (p4.x - p3.x);
		float b2 = (p3.x * p4.y - p4.x * p3.y) / (p3.x - p4.x);
		out.x = (b2 - b1) / (a1 - a2);
		out.y = a1 * out.x + b1;
	}

	// ---------- auto scroll targets ----------

	/**
	 * 松手后卷页触点的终点：翻到下一页（STATE_BACKWARD）和放弃上一页（DIRECTION_FORWARD）
	 * 时卷到页面另一侧之外，其余（上一页卷回、放弃翻页）回到角点。
	 */
	public static Point getCurlScrollTarget(PointF start, PointF corner, ScreenSize screen, int action) {
		// start is not read. For a right-side corner the target is one width left of the page, and
		// for a left corner two widths from the left edge, so the curled page leaves the view
		// completely; y stays at the corner's height.
		if (action == PageCurl.STATE_BACKWARD || action == PageCurl.DIRECTION_FORWARD) {
			return new Point(corner.x > 0 ? -screen.width : 2 * screen.width, (int) corner.y);
		}
		return new Point((int) corner.x, (int) corner.y);
	}

	public static Point getAutoScrollTarget(PointF start, PointF corner, ScreenSize screen, int action) {
		return getCurlScrollTarget(start, corner, screen, action);
	}

	/** 松手后平移翻页的终点：页边移到左边界外或回到右边界。 */
	public static Point getSlideScrollTarget(PointF start, ScreenSize screen, int action) {
		// Completing actions send the edge one width past the left border, and the others return
		// it to x = width; y comes from start.
		if (action == PageCurl.STATE_BACKWARD || action == PageCurl.DIRECTION_FORWARD) {
			return new Point(-screen.width, (int) start.y);
		}
		return new Point(screen.width, (int) start.y);
	}

	// ---------- paths and matrices ----------

	public static Path createPath(PointF... points) {
		// Needs at least one point, because points[0] is read unconditionally; close() joins the
		// last point back to the first.
		Path path = new Path();
		path.moveTo(points[0].x, points[0].y);
		for (int i = 1; i < points.length; i++) {
			path.lineTo(points[i].x, points[i].y);
		}
		path.close();
		return path;
	}

	public static Path createSlidePath(PointF p1, PointF p2, PointF p3, PointF p4) {
		return createPath(p1, p2, p3, p4);
	}

	/** 卷起部分的轮廓：两条曲线、触点和角点围成。 */
	public static Path createCurlPath(BezierCurve front, BezierCurve back, PointF touch, PointF corner) {
		// Traces front from start to end, runs straight through touch to back.end, follows back in
		// reverse to back.start, and closes via corner.
		Path path = new Path();
		path.moveTo(front.start.x, front.start.y);
		path.quadTo(front.control.x, front.control.y, front.end.x, front.end.y);
		path.lineTo(touch.x, touch.y);
		path.lineTo(back.end.x, back.end.y);
		path.quadTo(back.control.x, back.control.y, back.start.x, back.start.y);
		path.lineTo(corner.x, corner.y);
		path.close();
		return path;
	}

	/** 页背面：以折线为轴把页面翻过来（关于折线的镜像）。 */
	public static Matrix getCurlBackMatrix(PointF corner, BezierCurve front, BezierCurve back) {
		// (c, s) is the vector (corner.x - front.control.x, back.control.y - corner.y) normalized
		// by its length dis, which must be non-zero or c and s become NaN.
		float dis = (float) Math.hypot(corner.x - front.control.x, back.control.y - corner.y);
		float c = (corner.x - front.control.x) / dis;
		float s = (back.control.y - corner.y) / dis;
		Matrix matrix = new Matrix();
		// Values are row-major. The 2×2 part is a reflection about the line through the origin
		// with direction (c, s); for example c = 1, s = 0 gives [1, 0; 0, -1], a flip about the x
		// axis.
		matrix.setValues(new float[] { 1 - 2 * s * s, 2 * c * s, 0, 2 * c * s, 1 - 2 * c * c, 0, 0, 0, 1 });
		// The two translations move the pivot to the origin before reflecting and back afterwards,
		// so the mirror axis passes through front.control.
		matrix.preTranslate(-front.control.x, -front.control.y);
		matrix.postTranslate(front.control.x, front.control.y);
		return matrix;
	}

	/** 平移翻页的页背面：以触点与右边的中线为轴左右镜像。 */
	public static Matrix getSlideBackMatrix(ScreenSize screen, PointF cornerTop) {
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		// Maps x to cornerTop.x + width - x: with width 1080 and cornerTop.x 400, x = 400 lands at
		// 1080 and x = 1080 lands at 400.
		matrix.postTranslate(cornerTop.x + screen.width, 0);
		return matrix;
	}

	/** 把整屏宽的页面内容缩放到画布宽（横屏时一屏两栏）。 */
	public static Matrix getScaleMatrix(boolean landscape, int canvasWidth) {
		ScreenSize display = ScreenSize.fromDisplay();
		// In landscape the source page is two column widths wide. Only x is scaled, and a
		// non-positive width leaves the identity matrix; for example, a 1080-pixel page on a
		// 540-pixel canvas scales x by 0.5.
		int pageWidth = landscape ? display.getColumnWidth() * 2 : display.width;
		Matrix matrix = new Matrix();
		if (pageWidth > 0 && canvasWidth > 0) {
			matrix.setScale(canvasWidth / (float) pageWidth, 1);
		}
		return matrix;
	}

	// ---------- shadows ----------

	public static boolean isShadowDisabled() {
		// Follows the reader's own animation setting, not the system animator scale.
		return ReadSettings.getInstance().isAnimationDisabled();
	}

	private static GradientDrawable shadow(GradientDrawable.Orientation orientation) {
		// Each gradient runs from SHADOW_DARK at the start of the orientation to SHADOW_LIGHT at
		// its end; the back and fold pairs use the orientations opposite to the front pair.
		GradientDrawable d = new GradientDrawable(orientation, new int[] { SHADOW_DARK, SHADOW_LIGHT });
		d.setGradientType(GradientDrawable.LINEAR_GRADIENT);
		return d;
	}

	public static synchronized GradientDrawable getFrontShadow() {
		if (frontShadow == null) {
			frontShadow = shadow(GradientDrawable.Orientation.LEFT_RIGHT);
		}
		return frontShadow;
	}

	public static synchronized GradientDrawable getFrontShadowReversed() {
		if (frontShadowReversed == null) {
			frontShadowReversed = shadow(GradientDrawable.Orientation.RIGHT_LEFT);
		}
		return frontShadowReversed;
	}

	public static synchronized GradientDrawable getBackShadow() {
		if (backShadow == null) {
			backShadow = shadow(GradientDrawable.Orientation.RIGHT_LEFT);
		}
		return backShadow;
	}

	public static synchronized GradientDrawable getBackShadowReversed() {
		if (backShadowReversed == null) {
			backShadowReversed = shadow(GradientDrawable.Orientation.LEFT_RIGHT);
		}
		return backShadowReversed;
	}

	public static synchronized GradientDrawable getFoldShadow() {
		if (foldShadow == null) {
			foldShadow = shadow(GradientDrawable.Orientation.RIGHT_LEFT);
		}
		return foldShadow;
	}

	public static synchronized GradientDrawable getFoldShadowReversed() {
		if (foldShadowReversed == null) {
			foldShadowReversed = shadow(GradientDrawable.Orientation.LEFT_RIGHT);
		}
		return foldShadowReversed;
	}

	public static synchronized GradientDrawable getSideFoldShadow() {
		if (sideFoldShadow == null) {
			sideFoldShadow = shadow(GradientDrawable.Orientation.BOTTOM_TOP);
		}
		return sideFoldShadow;
	}

	public static synchronized GradientDrawable getSideFoldShadowReversed() {
		if (sideFoldShadowReversed == null) {
			sideFoldShadowReversed = shadow(GradientDrawable.Orientation.TOP_BOTTOM);
		}
		return sideFoldShadowReversed;
	}

	/** 页背面淡化：颜色向白色靠拢。 */
	public static synchronized ColorFilter getBackPageColorFilter() {
		if (backPageColorFilter == null) {
			// R, G and B each become 0.55 × value + 80 while alpha is kept, so 0 turns into 80 and
			// 255 into about 220.
			ColorMatrix cm = new ColorMatrix(new float[] { 0.55f, 0, 0, 0, 80, 0, 0.55f, 0, 0, 80, 0, 0, 0.55f, 0, 80, 0, 0, 0, 1, 0 });
			backPageColorFilter = new ColorMatrixColorFilter(cm);
		}
		return backPageColorFilter;
	}

	/** 页背面蒙一层半透明的纸色。 */
	public static int getBackPageMaskColor() {
		// Keeps the background's RGB bits and replaces its alpha byte with 0x88, whatever alpha
		// the setting had.
		return (ReadSettings.getInstance().getBackgroundColor() & 0x00ffffff) | 0x88000000;
	}

	public static Rect getBackShadowBounds(boolean isTurningRight, BezierCurve front, BezierCurve back, float diagonal) {
		// f1 is half the horizontal gap from front.start to front.control, f2 is half the vertical
		// gap from back.start to back.control, and the strip takes the smaller. Example: x of 600
		// and 800 give f1 = 100, y of 1000 and 1300 give f2 = 150, so w = 100, and when turning
		// right the rect spans 599 to 701.
		float f1 = Math.abs((front.start.x + front.control.x) / 2 - front.control.x);
		float f2 = Math.abs((back.start.y + back.control.y) / 2 - back.control.y);
		float w = Math.min(f1, f2);
		int left = (int) (isTurningRight ? front.start.x - 1 : front.start.x - w - 1);
		int right = (int) (isTurningRight ? front.start.x + w + 1 : front.start.x + 1);
		return new Rect(left, (int) front.start.y, right, (int) (front.start.y + diagonal));
	}

	public static void computeFrontShadowBounds(boolean isTurningRight, BezierCurve front, float diagonal, float dragDistance, Rect out) {
		// A quarter of the drag distance wide (400 gives 100), placed right of front.start.x when
		// turning right and left of it otherwise, and diagonal tall.
		int w = (int) (dragDistance / 4);
		int left = (int) (isTurningRight ? front.start.x : front.start.x - w);
		out.set(left, (int) front.start.y, left + w, (int) (front.start.y + diagonal));
	}

	/** 卷起边缘阴影的外侧点：从触点沿折线法向偏出 dis。 */
	public static void computeFoldShadowPoint(BezierCurve front, PointF touch, boolean isTurningRight, float dis, PointF out) {
		// The angle is 45 degrees minus the direction from front.control to touch; the y
		// difference is negated when turning right, which matches the sign flip of d2 below.
		double degree = isTurningRight
				? Math.PI / 4 - Math.atan2(front.control.y - touch.y, touch.x - front.control.x)
				: Math.PI / 4 - Math.atan2(touch.y - front.control.y, touch.x - front.control.x);
		// Offsets by dis × √2 at that angle. When touch lies straight right of front.control, d1 =
		// d2 = dis, so out is touch moved dis right and dis down when turning right, or up
		// otherwise.
		double d1 = dis * Math.sqrt(2) * Math.cos(degree);
		double d2 = dis * Math.sqrt(2) * Math.sin(degree);
		out.x = (float) (touch.x + d1);
		out.y = (float) (isTurningRight ? touch.y + d2 : touch.y - d2);
	}

	public static void computeFoldShadowBounds(boolean isTurningRight, BezierCurve front, float diagonal, float dis, Rect out) {
		// A strip dis wide beside front.control.x (to the right when turning right, to the left
		// plus one pixel otherwise), running diagonal upward to end at front.control.y.
		int left = (int) (isTurningRight ? front.control.x : front.control.x - dis);
		int right = (int) (isTurningRight ? front.control.x + dis : front.control.x + 1);
		out.set(left, (int) (front.control.y - diagonal), right, (int) front.control.y);
	}

	public static void computeSideFoldShadowBounds(boolean isTurningRight, BezierCurve back, float diagonal, float dis, ScreenSize screen, Rect out) {
		// The horizontal counterpart: dis tall below or above back.control.y, ending at
		// back.control.x and reaching diagonal to the left; screen is not read.
		int top = (int) (isTurningRight ? back.control.y : back.control.y - dis);
		int bottom = (int) (isTurningRight ? back.control.y + dis : back.control.y + 1);
		out.set((int) (back.control.x - diagonal), top, (int) back.control.x, bottom);
	}

	private static int slideShadowWidth(ScreenSize screen) {
		// Integer division plus one keeps the width at least 1; a 1080-wide page gives 1 + 45 =
		// 46.
		return 1 + screen.width / 24;
	}

	/** 平移翻页时压在下一页上的阴影：紧贴页边左侧。 */
	public static Rect getSlideShadowBounds(PointF cornerBottom, ScreenSize screen) {
		int x = (int) cornerBottom.x;
		return new Rect(x - slideShadowWidth(screen), 0, x, screen.height);
	}

	public static Rect getSlideBackShadowBounds(PointF cornerBottom, PointF shadowBottom, ScreenSize screen) {
		return new Rect((int) cornerBottom.x, 0, (int) shadowBottom.x, screen.height);
	}

	public static void computeSlideFrontShadowBounds(PointF cornerBottom, PointF shadowBottom, ScreenSize screen, Rect out) {
		int x = (int) shadowBottom.x;
		// Same width as getSlideShadowBounds, but it starts at shadowBottom.x and extends right;
		// cornerBottom is not read.
		out.set(x, 0, x + slideShadowWidth(screen), screen.height);
	}

	public static void computeSlideFoldShadowBounds(PointF cornerBottom, PointF shadowBottom, float width, ScreenSize screen, Rect out) {
		int x = (int) cornerBottom.x;
		// A full-height strip of the given width ending at cornerBottom.x; shadowBottom is not
		// read.
		out.set((int) (x - width), 0, x, screen.height);
	}

	// ---------- margins and safe area ----------

	/** 刘海等遮挡区（像素）。 */
	public static Rect getSafeInsets() {
		// Index 3 becomes right and index 2 bottom to fit Rect's left, top, right, bottom order. A
		// new Rect is built on each call, so callers may change it.
		int[] cutout = ReadingPanelMargins.getCutoutInsets();
		return new Rect(cutout[0], cutout[1], cutout[3], cutout[2]);
	}

	public static Rect getSafeRect() {
		// getSafeRect, getSystemInsets and getContentInsets all return these same cutout insets.
		return getSafeInsets();
	}

	public static Rect getSystemInsets() {
		return getSafeInsets();
	}

	public static Rect getContentInsets() {
		return getSafeInsets();
	}

	/** 开了安全区时页面内容要让出的边距，否则为空。 */
	public static Rect getPagePadding() {
		// With the safe area off it returns an all-zero Rect, so callers can apply the padding
		// unconditionally.
		return ReadSettings.getInstance().isSafeAreaEnabled() ? getSafeInsets() : new Rect();
	}

	private static int insetValue(int value) {
		// Shared by the five int helpers below: each returns its argument when the safe area is on
		// and 0 when it is off.
		return ReadSettings.getInstance().isSafeAreaEnabled() ? value : 0;
	}

	public static int getContentOffset(int inset) {
		return insetValue(inset);
	}

	public static int getInsetOffset(int inset) {
		return insetValue(inset);
	}

	public static int getInsetWidth(int inset) {
		return insetValue(inset);
	}

	public static int getLeftOffset(int inset) {
		return insetValue(inset);
	}

	public static int adjustMargin(int margin) {
		return insetValue(margin);
	}

	/** 正文边距（像素，含全屏时的遮挡区）。 */
	public static Rect getMargins() {
		// Copies the ReadingPanelMargins fields into a fresh Rect at call time; the four getters
		// after getAltMargins return this same value.
		return new Rect(ReadingPanelMargins.leftMargin, ReadingPanelMargins.topMargin,
				ReadingPanelMargins.rightMargin, ReadingPanelMargins.bottomMargin);
	}

	/** 设置中的边距（像素，不含遮挡区）。 */
	public static Rect getAltMargins() {
		ReadSettings rs = ReadSettings.getInstance();
		float density = AnalyticsConfig.getContext().getResources().getDisplayMetrics().density;
		// Multiplies each setting by density and adds 0.5 before truncating, rounding to the
		// nearest pixel: density 1.5 with 11 gives 16.5 + 0.5 = 17.
		return new Rect((int) (rs.getLeftMargin() * density + 0.5f), (int) (rs.getTopMargin() * density + 0.5f),
				(int) (rs.getRightMargin() * density + 0.5f), (int) (rs.getBottomMargin() * density + 0.5f));
	}

	public static Rect getContentRect() {
		return getMargins();
	}

	public static Rect getPaddingRect() {
		return getMargins();
	}

	public static Rect getPageMargin() {
		return getMargins();
	}

	public static Rect getPageMargins() {
		return getMargins();
	}

	/** 排版示例上把边距区域涂成浅色。 */
	public static void drawPaddingArea(Canvas canvas, int width, int height) {
		if (paddingPaint == null) {
			paddingPaint = new Paint();
			paddingPaint.setColor(0x2233b5e5);
		}
		Rect m = getMargins();
		// The top and bottom strips span the full width, while the side strips cover only the band
		// between them, so no area is painted twice with the translucent color.
		canvas.drawRect(0, 0, width, m.top, paddingPaint);
		canvas.drawRect(0, height - m.bottom, width, height, paddingPaint);
		canvas.drawRect(0, m.top, m.left, height - m.bottom, paddingPaint);
		canvas.drawRect(width - m.right, m.top, width, height - m.bottom, paddingPaint);
	}

	public static int getScreenWidth() {
		return ScreenSize.fromDisplay().width;
	}

	/** 章末是否隐藏商城推荐。 */
	public static boolean isShopHidden() {
		// Reads the default MMKV store; an absent key means the shop is shown.
		return MmkvHelper.getDefault().getBoolean("chapter_end_shop_hidden", false);
	}
}
