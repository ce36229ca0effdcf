/*
 * Draws an image span as ImageSpan does but moved up by 3 dp. Its size is still the one ImageSpan
 * reports.
 */
package com.tormelin.common.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.tormelin.mainutil.AppUtils;

public class RaisedImageSpan extends ImageSpan {

	public RaisedImageSpan(final Drawable b, final int verticalAlignment) {
		super(b, verticalAlignment);
	}

	@Override
	public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x,
			final int top, final int y, final int bottom, final Paint paint) {
		// Saving before the translate and restoring afterwards keeps the upward shift from
		// affecting anything drawn later on the same canvas.
		canvas.save();
		// 图片整体上移3dp
		canvas.translate(0, -AppUtils.dpToPx(3.0f));
		super.draw(canvas, text, start, end, x, top, y, bottom, paint);
		canvas.restore();
	}

}
