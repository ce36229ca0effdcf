/*
 * Plays a GIF as an overlay beside an AnimateView. The constructor reads the whole stream into a
 * GifDrawable and shows it in a new GifImageView. When the view's parent is a RelativeLayout, it
 * adds that image hidden, at margins that ChapterRewardDialog computes from the container and GIF
 * sizes. start shows and starts the GIF and removes the image 1000 ms later; stop only stops the
 * drawable. drawContent draws nothing, because the image view does the drawing.
 */
package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.tormelin.bookread.text.ChapterRewardDialog;
import com.tormelin.changdulib.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifAnimate implements AnimateView.Animatable{
    GifImageView imageView;
    GifDrawable gifDrawable;
    private RelativeLayout container;
    private static final boolean DEBUG = false ;
    private final long delayTime =1000;
    PointF offset ;
    public GifAnimate(AnimateView view, InputStream inputStream ) {
        imageView = new GifImageView(view.getContext());
        ViewParent parent = view.getParent();
        // Only a RelativeLayout parent is used as the container.
        if (parent instanceof RelativeLayout){
            container = (RelativeLayout) parent;
        }
        if (inputStream!=null){
            try {
                // A read or decode error leaves gifDrawable null, and then start and stop do
                // nothing.
                byte[] bytes = readStream(inputStream);
                if (bytes != null)
                    gifDrawable = new GifDrawable(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }

            imageView.setImageDrawable(gifDrawable);
            if (gifDrawable!=null && container!=null){
                PointF scaledPoint = ChapterRewardDialog.scaledPoint(container.getWidth(), container.getHeight(), gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
                offset = ChapterRewardDialog.offsetToCenter(scaledPoint, gifDrawable.getIntrinsicWidth(), gifDrawable.getIntrinsicHeight());
            }
            Logger.d("=============des="+offset);
        }



        // The image is added only when both a container and an offset exist, and it stays hidden
        // until start. Without a container it is not added here.
        if (container!=null && offset !=null){
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins((int) offset.x,(int) offset.y,0,0);
            imageView.setVisibility(View.GONE);
            container.addView(imageView, params);
        }



    }

    /**
     * Reads to the end of the stream in 1 KB chunks and returns null on a read error. The stream
     * is not closed here.
     */
    private static byte[] readStream(InputStream is) {
        ByteArrayOutputStream baout = new ByteArrayOutputStream(1024);
        byte buffer[] = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) >= 0) {
                baout.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return baout.toByteArray();
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void start() {
        if (gifDrawable != null){
            imageView.setVisibility(View.VISIBLE);
            gifDrawable.start();
            // The removal delay is a fixed 1000 ms from start, whatever the GIF's length.
            imageView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (container!=null)
                        container.removeView(imageView);
                }
            },1000);
        }
    }

    @Override
    public void stop() {
        if (gifDrawable != null){
            gifDrawable.stop();
        }
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
