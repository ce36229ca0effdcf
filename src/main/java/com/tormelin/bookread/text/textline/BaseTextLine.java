/*
 * A run of text that lays itself out and draws each character at its own position. The constructor
 * gets break offsets from ReadPage.createLineOffsets and character x offsets from
 * TextPanel.layoutText, and stores the page info and paint text size. measureHeight has to run
 * before draw and onTouch. It fills positions through LineLayout.justifyLine and records the
 * vertical bounds that onTouch tests. Subclasses change measureHeight to shift or decorate the
 * line, and change draw to add graphics.
 */
package com.tormelin.bookread.text.textline;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.tormelin.bookread.text.readfile.LineLayout;
import com.tormelin.bookread.text.readfile.PageDrawable;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.TouchHandler;
import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.mainutil.AppUtils;

public class BaseTextLine implements PageDrawable,TouchHandler {

	protected StringBuffer str;

	protected float[] charX;

	protected int[] breakIndices;

	protected float textSizePx;

	protected TextPanel.PageInfo pageInfo;

	private final float lineWidth;

	/**
	 * x,y pairs, one per character, in the layout that Canvas.drawPosText expects; filled by
	 * measureHeight.
	 */
	protected float[] positions;

	protected int validCount;

	/**
	 * Vertical span from the last measureHeight; onTouch hit-tests against it.
	 */
	protected float topBound, bottomBound;

	protected int color;//0 表示沿用默认,不指定

	/**
	 * -1 until the first measureHeight sets it to 0; justifyLine then writes the start and end it
	 * used into these fields.
	 */
	protected int startIndex = -1;

	protected int endIndex = -1;

	public BaseTextLine(TextPanel dc, String str, float lineWidth) {
		this.str = new StringBuffer(str);
		this.lineWidth = lineWidth;
		breakIndices = ReadPage.createLineOffsets(this.str, breakIndices);
		charX = dc.layoutText(this.str, breakIndices, 1);
		pageInfo = dc.getPageInfo();
		this.textSizePx = dc.getPaint().getTextSize();
	}
	
	boolean pressed = false;

	/**
	 * Only y is tested, and the bounds are exclusive. Action 0 arms pressed if y is inside; action
	 * 1 inside an armed line disarms it and returns true. Every other case returns false.
	 */
	@Override
	public boolean onTouch(float x, float y, int action) {
		boolean valid = false;
		if(y>topBound && y<bottomBound){
			valid=true;
		}
		if(action == 0){
			pressed = valid;
		}
		//2.抬起的时候， 消费（return true）该touch 
		else if(pressed && action==1 && valid){
			pressed = false;//消费掉UP事件
			return true;
		}
		return false;
	}

	@Override
	public void draw(Canvas c, Paint p) {
		// The paint is shared, so its text size and color are saved here and put back after
		// drawing.
		float os = p.getTextSize();
		int oc = p.getColor();

		if (color == 0) {
			p.setColor(oc);
		} else {
			p.setColor(color);
		}
		p.setTextSize(textSizePx);
		
		if (color == 0) {
			p.setColor(oc);
		} else {
			p.setColor(color);
		}
		c.drawPosText(str.toString(), positions, p);
		p.setTextSize(os);
		p.setColor(oc);
	}
	
	/**
	 * Keeps the paint's RGB and replaces the alpha with alpha*255, truncated. Example: 0.7 gives
	 * 178 (0xB2), so 0xFF336699 becomes 0xB2336699.
	 */
	public int withAlpha(float alpha , Paint p){
		int color = p.getColor();
				color = (color&0xFFFFFF);
		float fAlpha = alpha;//0~1;
		int intAlpha = (int) (fAlpha*255);
		int intColor = intAlpha<<24;
		intColor = intColor & 0xFF000000;
		intColor += color;
		return intColor;
	}

	public int getStartIndex() {
		return startIndex;
	}

	@Override
	public float measureHeight(float width,float top,int lineIndex) {
		topBound = top;
		positions = AppUtils.ensureFloatArray(positions, str.length() * 2
				+ 1);
		if (startIndex == -1) {
			startIndex = 0;
		}
		endIndex = startIndex;
		// In/out pair: justifyLine reads the start and writes back the start and end indices it
		// laid out.
		int[] startAndEnd = new int[] { startIndex, startIndex };

		float nextY = LineLayout.justifyLine(width,top,lineIndex,
				this.str, charX, breakIndices, textSizePx, lineWidth,
				positions, startAndEnd);
		startIndex = startAndEnd[0];
		endIndex = startAndEnd[1];
		bottomBound = nextY;
		return bottomBound;
	}

	public int getEndIndex() {
		return endIndex;
	}

	@Override
	public void destroyCache() {

	}

	/**
	 * Counts breakIndices entries other than -1 and caches the total in validCount; a total of 0
	 * is recounted on every call.
	 */
	public int countBreaks() {
		if (validCount == 0) {
			for (int i = 0; i < breakIndices.length; i++) {
				if (breakIndices[i] != -1) {
					validCount++;
				}
			}
		}
		return validCount;
	}
}
