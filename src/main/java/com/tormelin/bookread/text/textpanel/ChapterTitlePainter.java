/*
 * Fits a chapter title into the reading panel's header line and draws it, optionally with
 * horizontal rules on either side. drawChapterName and drawChapterNameAligned are the entry
 * points. They return early unless the classic panel style is on, then work out the usable width
 * and the header height. They shorten the title with ellipsize and pass it to drawTitle, which
 * places the baseline and draws the rules. measureTitleHeight is a separate helper that reports
 * how tall a title line needs to be during view measurement.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.view.Padding;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

/**
 * 章节标题绘制
 */
public class ChapterTitlePainter {
	
	/**
	 * Holds only static helpers, so no instances are made.
	 */
	private ChapterTitlePainter() {
	}
	
	/**
	 * Shortens a title wider than width minus left and right padding. It tries prefixes from 0
	 * characters upward. When prefix i plus "..." first reaches the limit, it keeps i-1 characters
	 * plus "...". Example: if 5 characters plus "..." is the first to reach the limit, the result
	 * is the first 4 characters plus "...". A null paint or empty title is returned as given, and
	 * a title narrower than the limit is returned unchanged.
	 */
	public static String ellipsize(Paint textPaint, int width, Padding padding, String chapterTitle) {
		if (textPaint == null || TextUtils.isEmpty(chapterTitle)) {
			return chapterTitle;
		}
		
		float effectWidth = width - (padding != null ? padding.left : 0) -( padding != null ? padding.right : 0);
		float tWidth = textPaint.measureText(chapterTitle);
		
		//左、右留有边距
		if (tWidth >= effectWidth) {
			
			int length = chapterTitle.length();
			for (int i = 0; i < length; i++) {
				// At i == 0 the index below is -1, so a hit there cuts nothing and the loop moves
				// on. If no prefix reaches the limit, the title comes back whole.
				String subString = chapterTitle.substring(0, i) + "...";
				tWidth = textPaint.measureText(subString);
				if (tWidth >= effectWidth) {
					int index = i-1;
					if (index >= 0) {
						chapterTitle = chapterTitle.substring(0, index)
								+ "...";
						break;
					}
				}
			}
		}
		return chapterTitle;
	}
	
	/**
	 * 将title文字绘制到指定的区域
	 * 
	 * @param canvas
	 *            目标canvas
	 * @param textPaint
	 *            绘制文字的画笔
	 * @param width
	 *            该区域的宽度
	 * @param lineHeight
	 *            该区域的高度
	 * @param padding
	 * @param chapterTitle
	 *            待绘制的字符串
	 * @param linePaint
	 *            不为null时在标题两边绘制横线
	 */
	public static void drawTitle(Canvas canvas, Paint textPaint, int width, int lineHeight, Padding padding,
			String chapterTitle, Paint linePaint) {
		String title = chapterTitle;
		if (canvas == null || textPaint == null || TextUtils.isEmpty(chapterTitle)) {
			return;
		}

		int paddingTop = padding != null ? padding.top : 0;
		int paddingBottom = padding != null ? padding.bottom : 0;
		
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		
		float fontHeight = -fontMetrics.ascent;
		
		// The top inset of the display cutout pushes the title down: by half of it for a plain
		// title, and by all of it when rules are drawn.
		int cutoutTop = ReadingPanelMargins.getCutoutInsets()[1];
		int top = linePaint == null ? cutoutTop / 2 : cutoutTop;
		// Centres the ascent in the line height left after vertical padding, then adds the ascent
		// to reach the baseline. Example: line height 60, top padding 10, bottom 0, ascent 20,
		// leading 0 and offset 0 give (60-10-0-20)/2 + 20 + 10 = 45.
		float y = (lineHeight - paddingTop - paddingBottom - fontHeight) / 2 + fontHeight - fontMetrics.leading
				+ paddingTop + top;
		
		float x;
		if (linePaint == null) {
			x = ReadingPanelMargins.leftMargin;
		} else {
			Rect rect = CurlUtil.getSafeInsets();
			// With rules, the title starts 40dp right of the left margin, and the left rule ends
			// 2dp short of it.
			x = ReadingPanelMargins.leftMargin + AppUtils.dpToPx(40);
			//左边
			float sx = ReadingPanelMargins.leftMargin;
			// Rules sit half the ascent above the baseline, roughly through the middle of the
			// glyphs.
			float sy = y - fontHeight / 2;
			canvas.drawLine(sx, sy, x - AppUtils.dpToPx(2), sy, linePaint);
			//右边，标题放不下且超过20个字符时截断
			if (ReadSettings.getInstance().isLandscape) {
				// A right rule starts 2dp after the title's end, but only if the title fits
				// together with the margin and safe insets. If it does not fit and has more than
				// 20 characters, the drawn title becomes its first 17 characters plus "..." and
				// the rule follows that shorter text. A title that does not fit but has 20 or
				// fewer characters is drawn whole with no right rule. In landscape classic style
				// the rule end subtracts the insets only in the shortened case.
				if (ReadSettings.getInstance().getPanelStyle() == 1) {
					if (textPaint.measureText(chapterTitle) + x + ReadingPanelMargins.bottomMargin + rect.left + rect.right < width) {
						float textEnd = textPaint.measureText(chapterTitle) + x;
						canvas.drawLine(AppUtils.dpToPx(2) + textEnd, sy, width - ReadingPanelMargins.bottomMargin, sy,
								linePaint);
					} else if (chapterTitle.length() > 20) {
						title = chapterTitle.substring(0, 17) + "...";
						float textEnd = textPaint.measureText(title) + x;
						canvas.drawLine(AppUtils.dpToPx(2) + textEnd, sy,
								width - ReadingPanelMargins.bottomMargin - rect.left - rect.right, sy, linePaint);
					}
				} else if (textPaint.measureText(chapterTitle) + x + ReadingPanelMargins.bottomMargin + rect.left + rect.right < width) {
					float textEnd = textPaint.measureText(chapterTitle) + x;
					canvas.drawLine(AppUtils.dpToPx(2) + textEnd, sy,
							width - ReadingPanelMargins.bottomMargin - rect.left - rect.right, sy, linePaint);
				} else if (chapterTitle.length() > 20) {
					title = chapterTitle.substring(0, 17) + "...";
					float textEnd = textPaint.measureText(title) + x;
					canvas.drawLine(AppUtils.dpToPx(2) + textEnd, sy,
							width - ReadingPanelMargins.bottomMargin - rect.left - rect.right, sy, linePaint);
				}
			} else if (textPaint.measureText(chapterTitle) + x + ReadingPanelMargins.bottomMargin + rect.left < width) {
				// In portrait only the left inset counts in the fit test. The rule end subtracts
				// left plus (right - left), which comes to the right inset.
				float textEnd = textPaint.measureText(chapterTitle) + x;
				canvas.drawLine(AppUtils.dpToPx(2) + textEnd, sy,
						width - ReadingPanelMargins.bottomMargin - rect.left - (rect.right - rect.left), sy, linePaint);
			} else if (chapterTitle.length() > 20) {
				title = chapterTitle.substring(0, 17) + "...";
				float textEnd = textPaint.measureText(title) + x;
				canvas.drawLine(AppUtils.dpToPx(2) + textEnd, sy,
						width - ReadingPanelMargins.bottomMargin - rect.left - (rect.right - rect.left), sy, linePaint);
			}
		}
		// Draws the possibly shortened title, so a rule placed after the 17-character cut lines up
		// with the text.
		canvas.drawText(title, x, y, textPaint);
	}

	/**
	 * 绘制章节名称
	 * 
	 * @param canvas
	 * @param textPaint
	 * @param chapterTitle
	 * @param linePaint
	 */
	public static void drawChapterName(Canvas canvas, Paint textPaint, String chapterTitle, Paint linePaint) {
		drawChapterNameAligned(canvas, textPaint, chapterTitle, linePaint, false);
	}
	
	/**
	 * 根据指定的方向，绘制章节名称
	 * @param canvas
	 * @param textPaint
	 * @param chapterTitle
	 * @param linePaint
	 * @param isOnTheRight 为true时扣除屏幕安全区的宽度
	 */
	public static void drawChapterNameAligned(Canvas canvas, Paint textPaint, String chapterTitle, Paint linePaint, boolean isOnTheRight) {
		if (canvas == null || textPaint == null || !PanelStyles.isClassicMode()) {
			return;
		}

        // On the right-hand side, the width loses the offset for the left safe inset, and also the
        // right inset when the right side has a cutout.
        int width = canvas.getWidth();
        if(isOnTheRight) {
			width -= CurlUtil.getInsetOffset(CurlUtil.getSafeInsets().left);
			if(ReadSettings.getInstance().hasRightCutout())
				width -= CurlUtil.getSafeInsets().right;
		}

		// Converts the dimension to pixels, rounded to the nearest whole pixel by adding 0.5
		// before truncating.
		int height = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
		
		Padding padding = PanelStyles.getChapterPadding();	
		// ellipsize runs first, so drawTitle's 17-character cut applies to a title that may
		// already be shortened.
		drawTitle(canvas, textPaint, width, height, padding, ellipsize(textPaint, width, padding, chapterTitle), linePaint);
	}

	/**
	 * 
	 * @param measureSpec
	 * @param textPaint
	 * @param padding
	 * @return
	 */
	public static int measureTitleHeight(int measureSpec, Paint textPaint, Padding padding) {
		// Follows the View.MeasureSpec contract. EXACTLY returns the given size. Otherwise the
		// height is top plus bottom padding plus the rounded full font height (bottom minus top
		// metrics), capped at the spec size for AT_MOST and uncapped for UNSPECIFIED. A null paint
		// gives 0.
		if (textPaint == null)
			return 0;
		
		int result = 0;
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		if (specMode == View.MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			// Measure the title
			int top = padding != null ? padding.top : 0;
			int bottom = padding != null ? padding.bottom: 0;
			
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float fontHeight = fontMetrics.bottom - fontMetrics.top;

			result = top + bottom + (int) (fontHeight + 0.5f);
			
			if (specMode == View.MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}
		return result;
	}
}
