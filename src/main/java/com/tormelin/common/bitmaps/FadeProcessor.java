package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Vertical fade: alpha falls from 200 at the top toward 0 at the bottom, and colours are darkened
 * by alpha. For height 100, step is 2: row 0 gets alpha 200 and factor 0.5, row 50 gets alpha 100
 * and factor 0.75.
 */
public class FadeProcessor implements BitmapProcessor
{
    private int angle = 270;
    
    @Override
    public Bitmap process(Bitmap b)
    {
        int hg;
        Bitmap cp;
        float step;
        final float databaseH = 200f;
        int a;
        int pixel;
        int width;
        int height;
        float factor = 0.5f;
        width = b.getWidth();
        height = b.getHeight();
        
        if (width < 0 || height < 0)
        {
            return b;
        }
        
        cp = null;
        
        // Same ownership as the alpha pass: a mutable ARGB_8888 input is edited in place, an
        // immutable one is copied, other configs are copied and the input is recycled.
        if (b.getConfig() == Bitmap.Config.ARGB_8888 && b.isMutable())
        {
            cp = b;
        }
        else
        {
            cp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        
        hg = height;
        
        step = databaseH / hg;
        
        for (int j = 0; j < hg; j++)
        {
            a = (int) (databaseH - j * step);
            
            // darken each row in proportion to its alpha
            float p = a * factor;
            p = 1 - p / databaseH;
            
            for (int i = 0; i < width; ++i)
            {
                pixel = b.getPixel(i * 1, j * 1);
                pixel = Color.argb(a, (int) (Color.red(pixel) * p) & 0xFF, (int) (Color.green(pixel) * p) & 0xFF,
                        (int) (Color.blue(pixel) * p) & 0xFF);
                cp.setPixel(i, j, pixel);
            }
        }
        
        if (b.getConfig() != Bitmap.Config.ARGB_8888)
        {
            b.recycle();
        }
        
        return cp;
    }
}
