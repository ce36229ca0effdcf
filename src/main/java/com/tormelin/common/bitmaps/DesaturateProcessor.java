/*
 * Draws the input into a new ARGB_8888 bitmap of the same size through a colour filter with
 * saturation 0, which gives a grey copy, then recycles the input. Callers must use only the
 * returned bitmap afterwards.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class DesaturateProcessor implements BitmapProcessor
{

    @Override
    public Bitmap process(Bitmap bm)
    {
    	int h = bm.getHeight();
        Bitmap bitmapResult = Bitmap.createBitmap(bm.getWidth(), h, Bitmap.Config.ARGB_8888);

        Canvas canvasResult = new Canvas(bitmapResult);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns each pixel into a grey of its weighted brightness and leaves alpha
        // unchanged.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(filter);
        canvasResult.drawBitmap(bm, 0, 0, paint);
        
        bm.recycle();
        
        return bitmapResult;
    }

}
