package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/**
 * The result may be the argument or a new bitmap, and the argument may be recycled. Use only the
 * returned value.
 */
public interface BitmapProcessor
{
    /**
     * Process Bitmap.
     *
     * @param bitmap
     * @return
     */
    public Bitmap process(final Bitmap bitmap);
}
