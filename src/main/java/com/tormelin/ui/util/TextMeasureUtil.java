/*
 * Measures the pixel width of text at a given font size with one shared Paint, whose size is reset
 * on each call.
 */
package com.tormelin.ui.util;

import android.graphics.Paint;

public class TextMeasureUtil {

	static Paint paint = new Paint();

	public static float measureTextWidth(String text, float fontSize) {
		paint.setTextSize(fontSize);
		return paint.measureText(text);
	}
}
