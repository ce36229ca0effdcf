/*
 * Draws a title line that ends at the page's right margin, with a decorative bitmap just left of
 * it. The constructor moves all character x offsets right by one delta. measureHeight lifts the
 * text 15dp above the given top. It sets a 30dp square bitmap rect that ends at the first
 * character and spans two thirds above and one third below the original top.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.mainutil.AppUtils;

public class TitleTextLine extends BaseTextLine {

	RectF titleRect;

	Bitmap titleBitmap;

	float titleLeft, titleTop;

	public TitleTextLine(TextPanel dc, String str, float lineWidth) {
		super(dc, str, lineWidth);
		int length = str.length();
		TextPanel.PageInfo pageDim=pageInfo;
		// Width runs from the first character to the start of the last, plus one text size for the
		// last glyph. Example: charX 20..120 and text size 20 give 120. With page width 720 and
		// right margin 40, delta is 540, so the text ends at 680, the right margin.
		float dim = charX[length - 1] - charX[0] + textSizePx;
		final float delta = pageDim.width - pageDim.marginRight - dim
				- charX[0];
		for (int i = 0; i < length; i++) {
			charX[i] += delta;
		}
		
		titleRect = new RectF();
		titleBitmap = BitmapFactory.decodeResource(
				ApplicationInit.appContext.getResources(),
				R.drawable.title_left_bg);
	}

	@Override
	public void draw(Canvas c, Paint p) {
		super.draw(c, p);
		float os = p.getTextSize();
		int oc = p.getColor();
		p.setTextSize(textSizePx);
		p.setColor(withAlpha(0.7f, p));
		c.drawBitmap(titleBitmap,null,titleRect, p);
		p.setTextSize(os);
		p.setColor(oc);
	}

	@Override
	public float measureHeight(float width,float top,int lineIndex) {
		// bookTitle否则需要向上移
		titleTop = top;
		top -= AppUtils.getFrameDpInt(15);
		// 抽取字符串的区域
		float height = super.measureHeight(width, top, lineIndex);
		titleLeft = positions[0];
		titleRect.set(titleLeft - AppUtils.getFrameDpInt(30),
				titleTop - AppUtils.getFrameDpInt(30) * 2 / 3, titleLeft,
				titleTop + AppUtils.getFrameDpInt(30) / 3);

		// The line's bottom is the lower of the text and the bitmap bottom.
		return Math.max(height, titleTop + AppUtils.getFrameDpInt(30) / 3);
	}

	@Override
	public int countBreaks() {
		return 1;
	}
}
