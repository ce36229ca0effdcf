/*
 * Multiplies each pixel's alpha by the factor given to the constructor and keeps red, green and
 * blue, writing the result into an ARGB_8888 bitmap. Pixels are handled one at a time with
 * getPixel and setPixel.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Color;

public class AlphaProcessor implements BitmapProcessor
{
    /**
     * Scales alpha linearly; with 0.5, an alpha of 200 becomes 100.
     */
    private float alpha;
    
    public AlphaProcessor(float alpha)
    {
        this.alpha = alpha;
    }
    
    @Override
    public Bitmap process(Bitmap b)
    {
        int width = b.getWidth();
        int height = b.getHeight();
        
        if (width < 0 || height < 0)
        {
            return b;
        }
        
        Bitmap target = null;
        
        // A mutable ARGB_8888 input is changed in place and returned; an immutable one is copied.
        // Any other config is copied into a new bitmap and the input is recycled.
        if (b.getConfig() == Bitmap.Config.ARGB_8888 && b.isMutable())
        {
            target = b;
        }
        else
        {
            target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        
        for (int y = 0; y < height; y++)
        {
            for (int x = 0; x < width; x++)
            {
                // Reading from b while writing to target still works when the two are the same
                // bitmap, because each pixel is read before it is overwritten.
                int color = b.getPixel(x * 1, y * 1);
                int a = (int) (Color.alpha(color) * alpha) & 0xFF;
                int r = (int) Color.red(color) & 0xFF;
                int g = (int) Color.green(color) & 0xFF;
                int bb = (int) Color.blue(color) & 0xFF;
                color = Color.argb(a, r, g, bb);
                target.setPixel(x, y, color);
            }
        }
        
        if (b.getConfig() != Bitmap.Config.ARGB_8888)
        {
            b.recycle();
        }
        
        return target;
    }
    
}
