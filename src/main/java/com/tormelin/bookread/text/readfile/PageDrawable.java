/*
 * Contract for page items that measure their height on a page, draw onto a Canvas and drop drawing
 * caches.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Page绘制等的接口
 * 
 */
public interface PageDrawable {
    public void draw(Canvas canvas, Paint paint);

    public float measureHeight(float originX, float spaceY, int heightPx);

    public void destroyCache();
}
