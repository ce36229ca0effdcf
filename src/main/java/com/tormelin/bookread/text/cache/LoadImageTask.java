/*
 * Shows a cached image in stages. The background step decodes the same file up to three times,
 * from coarse to full resolution, and publishes each bitmap it gets. The progress step, on the UI
 * thread, swaps that bitmap into the ImageView and recycles the bitmap it replaced.
 */
package com.tormelin.bookread.text.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.BitmapUtils;

public class LoadImageTask extends AsyncTask<Void, Bitmap, Void> {
    ImageView imageView;
    private final String path;

    public LoadImageTask(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // 先加载低分辨率，再逐步加载高分辨率
        for (int i = 2; i >= 0; i--) {
            // i runs 2, 1, 0, so inSampleSize is 4, 2, then 1; a 1200x1600 file first decodes at
            // 300x400.
            opt.inSampleSize = (int) Math.pow(2, i);
            Bitmap bitmap = null;
            try {
                // Decode failures, including out-of-memory errors, are only logged; that pass
                // publishes nothing and the next pass still runs.
                bitmap = BitmapFactory.decodeFile(path, opt);
            } catch (Throwable e) {
                Logger.debug(e);
            }
            if (bitmap != null) {
                publishProgress(bitmap);
            }
            try {
                // There is a 200 ms pause after every pass, and cancellation is checked only after
                // the pause, so a cancel takes effect after the current pass.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (isCancelled()) break;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Bitmap... bitmaps) {
        super.onProgressUpdate(bitmaps);
        if (bitmaps == null || bitmaps.length == 0) {
            return;
        }
        Drawable d = imageView.getDrawable();
        Bitmap old = null;
        if (d instanceof BitmapDrawable) {
            old = ((BitmapDrawable) d).getBitmap();
        }
        imageView.setImageBitmap(bitmaps[0]);
        // The old bitmap is recycled only after the view holds the new one, so the view is never
        // left showing a recycled bitmap.
        BitmapUtils.recycleBitmap(old);
    }
}
