/*
 * Draws the reading panel's footer: a percent readout with a small outlined progress bar near the
 * right edge, an optional icon to its left, and centred or left-aligned text lines. It also has
 * helpers that measure footer height. The draw entry points drawProgressBar, drawTextLine,
 * drawBitmapIcon and drawFooterText return early unless the classic panel style is on. Each takes
 * its line height from a dimension resource and its padding from PanelStyles.getFooterPadding,
 * then hands off to a lower-level drawing method. Horizontal placement depends on panel style,
 * orientation, safe insets and ReadingPanelMargins. The icon position reuses the bar's 17dp width
 * and 2.8dp offset.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.view.Padding;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.text.DecimalFormat;

/** 阅读状态和阅读详情封装
 *
 */
public class ReadPanelPainter {

	/**
	 * Holds only static helpers, so no instances are made.
	 */
	private ReadPanelPainter() {
	}

	/**
	 * 绘制底部阅读进度条
	 * 
	 * @param canvas
	 * @param paint
	 * @param percent
	 *            阅读进度百分比
	 * @param isAllTextLoaded
	 * @param width
	 *            控件总宽度
	 * @param top
	 */
	public static void drawProgressBar(Canvas canvas, Paint paint, float percent, boolean isAllTextLoaded, int width,
			int top) {
		if (canvas == null || paint == null || !PanelStyles.isClassicMode()) {
			return;
		}

		// Replaces the caller's paint colour with the text colour at alpha 125, the same value
		// PanelStyles.getPanelColor gives.
		paint.setColor(Color.argb(125, Color.red(ReadSettings.getInstance().getTextColor()),
				Color.green(ReadSettings.getInstance().getTextColor()),
				Color.blue(ReadSettings.getInstance().getTextColor())));

		// 高度
		int eachHeight = (int) (ApplicationInit.appContext.getResources().getDimension(
				R.dimen.read_ui_real_read_detail_height) + 0.5f);
		// 内边距
		Padding padding = PanelStyles.getFooterPadding();
		// 宽度
		float progressWidth = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17);
		// 高度
		float progressHeight = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9);

		drawProgressPercent(canvas, paint, width, eachHeight, padding, progressWidth, progressHeight, percent, top);
	}

	public static void drawProgressPercent(Canvas canvas, Paint paint, int width, int lineHeight, Padding padding,
			float progressWidth, float progressHeight, float percent, int top) {
		if (canvas == null || paint == null) {
			return;
		}

		// 进度条基本区的左右下坐标
		float left, right, bottom;
		// 进度条的高
		float height = progressHeight;
		// 进度条的宽
		float eachWidth = progressWidth;

		paint.setTextAlign(Paint.Align.LEFT);
		// 左右空白
		int paddingLR = padding != null ? padding.right : 0;
		int paddingTop = padding != null ? padding.top : 0;
		int paddingBottom = padding != null ? padding.bottom : 0;

		// 进度百分比
		DecimalFormat df = new DecimalFormat("###0");
		// Percent is a fraction. It is scaled to 0-100 and formatted with no decimals using
		// DecimalFormat's default half-even rounding, so 0.5 gives "50%". The measured text width
		// shifts every part of the bar left, leaving room for the text on its right.
		String pro = df.format(percent * 100) + "%";
		float tt_width = paint.measureText(pro);// 进度百分比宽度

		// 获取屏幕安全区边距
		Rect margin = CurlUtil.getSafeInsets();
		// 设置进度条基本区的坐标
		if (ReadSettings.getInstance().getPanelStyle() == 1) {
			// The bar's right end sits 2.8dp plus the bottom margin in from the given width. In
			// classic landscape it also clears the right safe inset.
			left = width - eachWidth - AppUtils.dpToPx(2.8f) - ReadingPanelMargins.bottomMargin;
			if (ReadSettings.getInstance().isLandscape) {
				left -= margin.right;
			}
		} else {
			left = width - eachWidth - AppUtils.dpToPx(2.8f);
			left -= ReadingPanelMargins.bottomMargin;
		}
		// right is the bar's unshifted right edge. Below, progressTop centres the 9dp bar in the
		// padded line, then lowers it by a further 2dp.
		right = left + eachWidth;

		// 计算进度条的上中下位置
		float progressTop = (lineHeight - paddingTop - paddingBottom - height) / 2f + paddingTop + top
				+ AppUtils.dpToPx(2);

		// 绘制进度条的头部
		float borderWidth = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1);
		float headHeight = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4);
		float innerRight = right - borderWidth;
		// The head is a 4dp-tall nub centred on the bar, one border width wide, lying between
		// right minus one border and right, shifted left by the text width.
		float headTop = (height - headHeight) / 2f + progressTop;
		// x is the shifted right edge; the percent text starts 2dp beyond it.
		float x = innerRight + borderWidth - tt_width;
		float textX = x + AppUtils.dpToPxInt(2);
		float frameRight = innerRight - tt_width;
		canvas.drawRect(frameRight, headTop, x, headTop + headHeight, paint);

		// 绘制进度条的外层
		bottom = progressTop + height;
		// Four rectangles form the outline. The left border is at left, the top and bottom borders
		// run from left to frameRight, and the right border sits one border width before the head.
		float frameLeft = left - tt_width;
		canvas.drawRect(frameLeft, progressTop, left + borderWidth - tt_width, bottom, paint);

		canvas.drawRect(frameLeft, progressTop, frameRight, progressTop + borderWidth, paint);

		float rightBorder = right - 2 * borderWidth;
		canvas.drawRect(rightBorder - tt_width, progressTop, rightBorder + borderWidth - tt_width, bottom, paint);

		float bottomBorder = bottom - borderWidth;
		canvas.drawRect(frameLeft, bottomBorder, frameRight, bottomBorder + borderWidth, paint);
		// 设置内边距
		float paddingLeft = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
		float paddingTop_1 = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f);
		float paddingRight = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f);
		float paddingBottom_1 = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f);

		// 设置进度条位置
		left = left + paddingLeft;
		float innerTop = progressTop + paddingTop_1;// 内层的底图距上距离
		// innerBottom is the fill's bottom edge; the percent text baseline sits 1dp below it.
		float innerBottom = innerTop + (height - paddingTop_1 - paddingBottom_1);

		// 绘制百分比文字
		canvas.drawText(pro, textX, AppUtils.dpToPxInt(1) + innerBottom, paint);

		// The fill width scales with percent. With a 17dp bar the inner span is 13dp, so 0.5 fills
		// 6.5dp from the inset left edge. Percent is used as given, without clamping.
		float leftEachWidth = eachWidth - paddingLeft - paddingRight;
		float xx = left - tt_width;
		canvas.drawRect(xx, innerTop, leftEachWidth * percent + left - tt_width, innerBottom, paint);

	}

	/**
	 * 垂直居中绘制text
	 * 
	 * @param canvas
	 * @param paint
	 * @param width
	 * @param lineHeight
	 * @param padding
	 * @param text
	 * @param top
	 */
	public static void drawCenteredText(Canvas canvas, Paint paint, int width, int lineHeight, Padding padding,
			String text, int top) {
		if (canvas == null || paint == null) {
			return;
		}

		paint.setTextAlign(Paint.Align.LEFT);
		int paddingLeft = padding != null ? padding.left : 0;
		int paddingTop = padding != null ? padding.top : 0;
		int paddingRight = padding != null ? padding.right : 0;
		int paddingBottom = padding != null ? padding.bottom : 0;
		// Centres the text within width minus left and right padding, counted from the left
		// padding.
		float x = paddingLeft + (width - paddingLeft - paddingRight - paint.measureText(text)) / 2;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = -fontMetrics.ascent;
		// Uses the same baseline formula as ChapterTitlePainter.drawTitle: the ascent is centred
		// in the padded line height, then shifted down by top.
		float y = (lineHeight - paddingTop - paddingBottom - fontHeight) / 2 + fontHeight - fontMetrics.leading
				+ paddingTop + top;
		canvas.drawText(text, x, y, paint);
	}

	/**
	 * 垂直居中绘制text
	 * 
	 * @param canvas
	 * @param paint
	 * @param text
	 * @param isOnTheRight
	 *            为true时扣除屏幕安全区的宽度
	 * @param right
	 *            文字应该处于的最右边，一般是屏幕的宽度
	 * @param top
	 */
	public static void drawTextLine(Canvas canvas, Paint paint, String text, boolean isOnTheRight, int right, int top) {
		if (canvas == null || paint == null || !PanelStyles.isClassicMode()) {
			return;
		}

		int eachHeight = (int) (ApplicationInit.appContext.getResources().getDimension(
				R.dimen.read_ui_real_read_detail_height) + 0.5f);

		// right serves as the available width. On the right-hand side it loses the left-inset
		// offset, and also the right inset when there is a right cutout.
		int _right = right;
		if (isOnTheRight) {
			_right -= CurlUtil.getInsetOffset(CurlUtil.getSafeInsets().left);
			if (ReadSettings.getInstance().hasRightCutout())
				_right -= CurlUtil.getSafeInsets().right;
		}

		drawCenteredText(canvas, paint, _right, eachHeight, PanelStyles.getFooterPadding(), text, top);
	}

	/**
	 * 绘制底部阅读进度type=“百分比”
	 * 
	 * @param canvas
	 * @param paint
	 * @param percent
	 *            阅读进度百分比
	 * @param isAllTextLoaded
	 * @param isReadInfoModule
	 * @param width
	 *            控件总宽度
	 * @param top
	 */
	public static void drawBitmapIcon(Canvas canvas, Paint paint, float percent, boolean isAllTextLoaded,
			boolean isReadInfoModule, int width, int top) {
		if (canvas == null || paint == null || !PanelStyles.isClassicMode()) {
			return;
		}
		// Uses the full text colour, unlike the half-opaque progress bar.
		paint.setColor(ReadSettings.getInstance().getTextColor());
		// 高度
		int eachHeight = (int) (ApplicationInit.appContext.getResources().getDimension(
				R.dimen.read_ui_real_read_detail_height) + 0.5f);
		drawPercentIcon(canvas, paint, width, eachHeight, percent, top, isReadInfoModule);
	}

	/**
	 * 在进度条左侧绘制图标
	 * 
	 * @param canvas
	 * @param paint
	 * @param width
	 *            控件总宽度
	 * @param lineHeight
	 *            行高
	 * @param percent
	 *            阅读进度百分比
	 * @param top
	 * @param isReadInfoModule
	 */
	public static void drawPercentIcon(Canvas canvas, Paint paint, int width, int lineHeight, float percent, int top,
			boolean isReadInfoModule) {
		if (canvas == null || paint == null) {
			return;
		}

		// 内边距
		Padding padding = PanelStyles.getFooterPadding();

		// Nothing is drawn when ReaderInfoPainter supplies no bitmap.
		Bitmap bitmap = ReaderInfoPainter.getInstance().getBackgroundBitmap(isReadInfoModule);

		if (bitmap != null) {
			DecimalFormat df = new DecimalFormat("###0");
			String pro = df.format(percent * 100) + "%";
			float tWidth = paint.measureText(pro);
			// tWidth rebuilds the bar's footprint from the 17dp body, the percent text width and
			// the 2.8dp gap, so the icon lands 10dp left of the bar.
			tWidth = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17) + tWidth + AppUtils.dpToPx(2.8f);
			int paddingTop = padding != null ? padding.top : 0;
			int paddingBottom = padding != null ? padding.bottom : 0;

			// 左边界位置
			float left;
			float size = bitmap.getWidth();
			// 获取屏幕安全区边距
			Rect margin = CurlUtil.getSafeInsets();
			// In classic landscape the icon clears the right inset. Otherwise, landscape clears
			// both insets and portrait clears the right inset, since left + right - left equals
			// right.
			if (ReadSettings.getInstance().getPanelStyle() == 1) {
				left = width - tWidth - size - AppUtils.dpToPx(10) - ReadingPanelMargins.bottomMargin;
				if (ReadSettings.getInstance().isLandscape) {
					left -= margin.right;
				}
			} else {
				left = width - tWidth - size - AppUtils.dpToPx(10) - ReadingPanelMargins.bottomMargin;
				if (ReadSettings.getInstance().isLandscape) {
					left -= (margin.left + margin.right);
				} else {
					left -= (margin.left + margin.right - margin.left);
				}
			}

			// The bitmap's bottom edge lands about 6.5dp (1.5dp plus 5dp rounded to whole pixels)
			// below the middle of the padded line, so the icon rises from there.
			float top_location = (lineHeight - paddingTop - paddingBottom) / 2f + paddingTop + top
					+ AppUtils.dpToPx(1.5f) - bitmap.getHeight() + AppUtils.dpToPxInt(5);
			canvas.drawBitmap(bitmap, left, top_location, paint);
		}
	}

	public static void drawLeftText(Canvas canvas, Paint paint, int lineHeight, Padding padding, String text, int top) {
		if (canvas == null || paint == null) {
			return;
		}

		paint.setTextAlign(Paint.Align.LEFT);
		int paddingLeft = padding != null ? padding.left : 0;
		int paddingTop = padding != null ? padding.top : 0;
		int paddingBottom = padding != null ? padding.bottom : 0;
		// Starts at the left margin; the padding only affects the vertical position.
		float x = ReadingPanelMargins.leftMargin;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = -fontMetrics.ascent;
		float y = (lineHeight - paddingTop - paddingBottom - fontHeight) / 2 + fontHeight - fontMetrics.leading
				+ paddingTop + top;
		canvas.drawText(text, x, y, paint);
	}

	public static void drawFooterText(Canvas canvas, Paint paint, String message, int top) {
		if (canvas == null || paint == null || !PanelStyles.isClassicMode()) {
			return;
		}

		// In classic style the line height is the read-detail height when details are shown, and
		// only 2dp otherwise.
		drawLeftText(canvas, paint, getFooterHeight(), PanelStyles.getFooterPadding(), message, top);
	}

	/**
	 * Returns the read-detail height rounded to whole pixels when details are shown. Otherwise it
	 * returns 2dp for the classic style and 0 for any other.
	 */
	public final static int getFooterHeight() {
		int height = 0;
		if (ReadSettings.getInstance().isShowReadDetail()) {
			height = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
		} else {
			int r = ReadSettings.getInstance().getPanelStyle();
			if (r == 1) {
				height = AppUtils.dpToPxInt(2);
			}
		}

		return height;
	}

	/**
	 * Handles MeasureSpec like ChapterTitlePainter.measureTitleHeight, except the content height
	 * is the larger of the full font height and contentHeight. Example: font height 30,
	 * contentHeight 40 and padding 10 and 10 give 60, which AT_MOST 50 cuts to 50.
	 */
	public static int measureHeight(int measureSpec, Paint textPaint, Padding footerPadding, float contentHeight) {
		int result = 0;
		
		if (textPaint==null)
			return  result;
		
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);

		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the footer

			int top = footerPadding != null ? footerPadding.top : 0;
			int bottom = footerPadding != null ? footerPadding.bottom : 0;
			
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;
			float maxContentHeight = fontHeight;

			if (contentHeight > fontHeight) {
				maxContentHeight = contentHeight;
			}

			result = top + bottom + (int) (maxContentHeight + 0.5f);
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}
}
