/*
 * Shows the bitmap from ReadSettings as a paragraph, centered horizontally at construction and
 * placed vertically by measureHeight, which also adds a 10dp gap below it. measureHeight must run
 * before draw and hit tests. The image is drawn at alpha 128 while pressed, and a long press sends
 * a chapter praise event.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.tormelin.AppConfig;
import com.tormelin.bookread.text.BookReadReceiver;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

public class ImageParagraph extends BaseReadItem implements PageDrawable, TouchHandler {

	private Bitmap image;
	
	RectF bounds;

	private float top;
	private float bottom;
	
	private float heightBelow = 0;
	
	private static boolean DEBUG_ENABLED = AppConfig.debugLog;
	
	public ImageParagraph(StringBuffer text, AbstractTextTypesetter typesetter) {
		super(text);
        this.image = ReadSettings.getInstance().getImageBitmap();
        bounds = new RectF();
        
        int width = typesetter.getWidth();
        int mw = image.getWidth();
        // Integer halving centers the image: with a width of 1080 and an image 200 wide, left is
        // 440 and right is 640.
        bounds.left = (width - mw) / 2;
        bounds.right = (width + mw) / 2;
	}
	
	@Override
	public float getTopOffset() {
		return top;
	}
	
	@Override
	public float getContentHeight() {
		return heightBelow;
	}

	@Override
	public float measureHeight(float xOffset, float startY, int viewHeight) {
		top = startY;
		bounds.top = startY;
		bounds.bottom = startY + image.getHeight();

		// For example, startY 500 with an image 300 high puts the bottom at 800 and returns 800 +
		// 10dp as the next paragraph's start.
		startY = bounds.bottom + AppUtils.getFrameDpInt(10);
		bottom = startY;
		heightBelow = bottom - top;
        return startY;
	}


	@Override
	protected boolean isTouchInside(float x, float y) {
		// Only the image counts as a touch target, not the gap below it.
		return bounds.contains(x, y);
	}

	@Override
	public boolean isHitAt(int requestOffset, float currentYOffset) {
		return currentYOffset >= top && currentYOffset <= bottom;
	}

	@Override
	protected void onLongPress(int x, int y) {
		BookReadReceiver.sendChapterPraise();
	}

	@Override
	protected void onPressStart() {
		 notifyChanged();
	}

	@Override
	protected void onPressEnd() {
		 notifyChanged();
	}
	
	public ImageParagraph(ImageParagraph source) {
        super(source);
        this.image = source.image;
        this.top = source.top;
        this.bottom = source.bottom;
        this.heightBelow = source.heightBelow;
        // Bounds are copied, so the copy can be measured without moving the source's image.
        this.bounds = new RectF(source.bounds);
    }

	@Override
	public void draw(Canvas canvas, Paint paint) {
		if(!isHidden())
			return;

		int alpha = paint.getAlpha();
		// Only the alpha is restored afterwards; dithering stays on in the caller's paint.
		paint.setDither(true);
		if (isPressed())
			paint.setAlpha(128);
		
		canvas.drawBitmap(image, bounds.left, bounds.top, paint);
		
		paint.setAlpha(alpha);
	}
}
