package com.tormelin.bookread.text.textline;

import com.tormelin.bookread.text.textpanel.TextPanel;
import com.tormelin.mainutil.AppUtils;

/**
 * Text line laid out 10dp below the given top.
 */
public class OffsetTextLine extends BaseTextLine {

	public OffsetTextLine(TextPanel dc, String str, float lineWidth) {
		super(dc, str, lineWidth);
	}
	
	@Override
	public float measureHeight(float width,float top,int lineIndex) {
		// Lays the text out 10dp lower. The returned bottom includes that offset.
		return super.measureHeight(width,top + AppUtils.getFrameDpInt(10),lineIndex);
	}
	
	/**
	 * 
	 * @param dc
	 * @param str
	 * @param lineWidth
	 * @param color 文字颜色，需要带透明度
	 */
	public OffsetTextLine(TextPanel dc, String str, float lineWidth , int color) {
		super(dc, str, lineWidth);
		this.color = color;
	}
}
