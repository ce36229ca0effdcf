/*
 * Blurs a bitmap with BlurHelper.blur, using the radius and fast-mode flag given to the
 * constructor. If the blur throws, the input is returned unchanged. Each call stores its start
 * time in milliseconds in lastProcessTime.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

import java.util.Calendar;

public class BlurProcessor implements BitmapProcessor
{
    public static final boolean DEBUG = false;

    int radius = 20;
    boolean fastMode = false;
    long lastProcessTime = 0;

    public BlurProcessor(int radius, boolean fastMode)
    {
        this.fastMode = fastMode;
        this.radius = radius;
    }

    @Override
    public Bitmap process(final Bitmap b)
    {
        lastProcessTime = Calendar.getInstance().getTimeInMillis();

        // falls back to the source bitmap when blurring fails
        Bitmap bm = b;

        try
        {
        	// Catching Throwable also covers errors such as OutOfMemoryError, which then fall back
        	// to the source bitmap.
        	bm = BlurHelper.blur(b, radius, fastMode);
        }
        catch (Throwable ex)
        {
        	ex.printStackTrace();
        }

        return bm;
    }
}
