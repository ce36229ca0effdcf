/*
 * Plays a raw resource as a Movie when it decodes as one, sizing and drawing its frames itself;
 * otherwise ImageView measures and draws the resource as an image.
 */
package com.tormelin.zone.style.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

/**
 * Plays a GIF resource frame by frame; a resource that is not a GIF is shown as a still image.
 */
public class GifView extends ImageView {

    private Movie movie;
    private long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMovieResource(int resId) {
        movie = null;
        try {
            InputStream in = getResources().openRawResource(resId);
            try {
                movie = Movie.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            movie = null;
        }
        // && binds before ||, so the still image is used when nothing decoded or when the movie
        // has neither a duration nor a width.
        if (movie == null || movie.duration() <= 0 && movie.width() <= 0) {
            movie = null;
            setImageResource(resId);
        } else {
            setImageDrawable(null);
            // 0 means not started, so the next onDraw restarts from the first frame.
            movieStart = 0;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0)
            movieStart = now;
        int duration = movie.duration();
        // The elapsed time wraps by the duration to loop, so 2500 ms into a 1000 ms movie shows
        // the frame at 500. A zero duration shows frame 0 once, with no redraw posted.
        movie.setTime(duration > 0 ? (int) ((now - movieStart) % duration) : 0);
        movie.draw(canvas, 0, 0);
        if (duration > 0)
            postInvalidateOnAnimation();
    }
}
