/*
 * A button-like line drawn at 70% alpha, or 30% while pressed. Touches reach it through isTouched
 * and setPressed, because its onTouch always returns false. measureHeight builds bgRect around the
 * laid-out text and hitRect, which is 10dp larger on every side.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.AppConfig;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

public class ClickableTextLine extends OffsetTextLine {

	public ClickableTextLine(TextPanel dc, String str, float lineWidth) {
		super(dc, str, lineWidth);
	}

	private RectF bgRect = new RectF();

	private RectF hitRect = new RectF();
	
	@Override
	public void draw(Canvas c, Paint p) {
		int color = p.getColor();
		int alpha = p.getAlpha();
		p.setColor(withAlpha(pressed ? 0.3f : 0.7f, p));
		super.draw(c, p);
		p.setColor(color);
		p.setAlpha(alpha);
	}
	
	@Override
	public float measureHeight(float width,float top,int lineIndex) {
		float height = super.measureHeight(width,top,lineIndex);
		int padding = AppUtils.getFrameDpInt(6);
		// The width is taken from the first two characters' x values and applied to the whole
		// string. The bottom edge uses positions[length*2-1], the y of the last character.
		float charWidth = (positions[2] - positions[0]);
		float left = positions[0];
		float firstCharY = positions[1];
		bgRect.set(left, firstCharY - textSizePx - padding / 2,
				left + charWidth * str.length(), positions[str.length() * 2 - 1]
						+ padding * 1.5f);
		if (AppConfig.debugLog)
			Logger.d("rect:" + bgRect);
		float expandedPadding = AppUtils.getFrameDpInt(10);
		hitRect.set(bgRect.left - expandedPadding, bgRect.top - expandedPadding,
				bgRect.right + expandedPadding, bgRect.bottom + expandedPadding);
		// Adds 10 raw pixels, not scaled through getFrameDpInt.
		return height + 10;
	}

	public boolean isTouched(float x, float y) {
		return hitRect.contains(x, y) ;
	}
	
	public void setPressed(boolean pressed){
		this.pressed = pressed;
	}
	
	@Override
	public boolean onTouch(float x, float y, int action) {
		return false;
	}
	
	@Override
	public int countBreaks() {
		return 1;
	}

}
