/*
 * Builds drawables from image files, optionally resizing and rounding the decoded bitmap before it
 * is handed to BitmapDrawable. Most constructors pass straight through to the platform class; the
 * file-path-plus-size constructor runs decodeScaledBitmap first, and its result, possibly null,
 * becomes the drawable's bitmap. decodeScaledBitmap decodes with compact 16-bit pixels, then
 * applies the scaling and corner steps in that order, each replacing the working bitmap. draw
 * guards every frame so a bitmap that is missing or recycled is logged instead of drawn.
 */
package com.tormelin.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileBitmapDrawable extends BitmapDrawable
{
    public FileBitmapDrawable()
    {
    }

    public FileBitmapDrawable(Bitmap bitmap)
    {
        super(bitmap);
    }

    public FileBitmapDrawable(InputStream is)
    {
        super(is);
    }

    public FileBitmapDrawable(Resources res, Bitmap bitmap)
    {
        super(res, bitmap);
    }

    public FileBitmapDrawable(Resources res, InputStream is)
    {
        super(res, is);
    }

    public FileBitmapDrawable(Resources res, String filepath)
    {
        super(res, filepath);
    }

    public FileBitmapDrawable(Resources res)
    {
        super(res);
    }

    /**
     * A width or height of zero or less keeps the decoded size, and a cornerRadius of zero or less
     * skips rounding.
     */
    public FileBitmapDrawable(String filePath, int width, int height,
            int cornerRadius)
    {
        super(decodeScaledBitmap(filePath, width, height, cornerRadius));
    }

    /**
     * Returns null when the file cannot be opened or decoding throws. When both sizes are positive
     * and decoding yields null, the size check throws, the inner catch prints it, and null is
     * returned.
     */
    private static Bitmap decodeScaledBitmap(String filePath, int width,
            int height, int cornerRadius)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel with no alpha channel, halving memory against
        // ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        // These two flags let the platform purge the pixel memory and keep a reference to the
        // input instead of copying it; newer Android versions ignore them.
        options.inPurgeable = true;
        options.inInputShareable = true;
        InputStream is = null;
        try
        {
            is = new FileInputStream(new File(filePath));
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            // An exception here, in scaling or rounding, is only printed; the method then returns
            // whatever bitmap held at that moment, so the drawable may get the unscaled or
            // unrounded image.
            try
            {
                Bitmap newBitmap;
                // Scales only when the target differs in at least one dimension, e.g. a 200x300
                // decode with target 200x300 is reused as is.
                if (width > 0 && height > 0
                        && (bitmap.getHeight() != height || bitmap.getWidth() != width))
                {
                    newBitmap = Bitmap.createScaledBitmap(bitmap, width,
                            height, true);
                    BitmapUtils.ignoreBitmaps(bitmap, newBitmap);
                }
                else
                {
                    newBitmap = bitmap;
                }
                if (cornerRadius > 0)
                {
                    // The rounded copy replaces the working bitmap, and the unrounded one is
                    // recycled so only one of them stays alive.
                    bitmap = BitmapUtils.roundCornersWithRadius(
                            newBitmap, cornerRadius);
                    newBitmap.recycle();
                    newBitmap = bitmap;
                }
                bitmap = newBitmap;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return bitmap;
        }
        catch (Exception e)
        {
            Logger.d(e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    Logger.d(e);
                }
            }
        }
        return null;
    }

    @Override
    public void draw(Canvas canvas)
    {
        // Exceptions from the check or from drawing are logged rather than thrown out of the draw
        // pass.
        try
        {
            Bitmap bitmap = getBitmap();
            if (BitmapUtils.isNullOrRecycled(bitmap))
            {
                Logger.d("$$$ Bitmap is recycled." );
            }
            else
            {
                super.draw(canvas);
            }
        }
        catch (Exception e)
        {
        	Logger.d(e);
        }
    }
}
