/*
 * Draws a looping Movie decoded from a stream. It stays fully visible for 1000 ms, then fades out
 * over 400 ms while growing from 1.0 to 1.5 times its size. Time is measured from the first
 * drawContent call, which sets startTime. Once alpha reaches 0, the view is hidden and told the
 * animation ended. stop clears the movie and the timer, so later draws do nothing.
 */
package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.View;

import com.tormelin.bookread.text.ChapterRewardDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MovieAnimate implements AnimateView.Animatable{
    private Movie movie;
    private AnimateView view;
    private long startTime;
    private static final float SCALE_START = 1.0f;
    private final  float startScale = SCALE_START;
    private final  float endScale = SCALE_START * 1.5f;
    private Paint paint ;
    private static final boolean DEBUG = false ;
    private long stopTime = Long.MAX_VALUE;
    private final long fadeDuration = 400;
    private final long delayTime =1000;

    public MovieAnimate(AnimateView view , InputStream inputStream ) {
        this.view = view;
        paint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        if (inputStream!=null){
            byte[] bytes = readStream(inputStream);
            // A null stream leaves movie null, and drawContent then draws nothing.
            movie = Movie.decodeByteArray(bytes,0,bytes.length);
        }
    }

    private static byte[] readStream(InputStream is) {
        ByteArrayOutputStream baout = new ByteArrayOutputStream(1024);
        byte buffer[] = new byte[1024];
        int len;
        try {
            while ((len = is.read(buffer)) >= 0) {
                baout.write(buffer, 0, len);
            }
        } catch (IOException e) {
        }
        // A read error is swallowed, and the bytes read so far are returned.
        return baout.toByteArray();
    }

    @Override
    public void drawContent(Canvas canvas) {
        final long now = SystemClock.uptimeMillis();
        // startTime 0 means not started, so the first draw starts the clock; stop sets it back to
        // 0.
        if (startTime == 0) {
            startTime = now;
        }
        if(movie != null) {
            int duration = movie.duration();//获取gif实际播放一次的时间
            if (duration == 0)
                duration = 1000;//有一些奇葩gif，会返回duration = 0，如果这样，设定一个固定值1000
            long diff = now -  startTime;
            //真实需要播放的时间
            float relTime = diff * 1.0f;
            //取余，是为了在gif.duration()毫秒内，相位匹配正确
            double v = computeAlpha(diff)  ;//0-1
            // The frame time wraps at the movie length: with a duration of 800 ms, 1900 ms elapsed
            // shows frame 300.
            movie.setTime(((int) (relTime%duration)));
            int sa = canvas.save();
            PointF scaledPoint = ChapterRewardDialog.scaledPoint(canvas.getWidth(), canvas.getHeight(), movie.width(), movie.height());
            PointF des = ChapterRewardDialog.offsetToCenter(scaledPoint, movie.width(), movie.height());
            Matrix matrix = new Matrix();
            // At v = 1 the scale is 1.0 and at v = 0 it is 1.5, pivoting on scaledPoint; v = 0.5
            // gives 1.25 with alpha 127.
            float scaleValue =  (float)( SCALE_START  +  ( 1.0 - v) * 0.5);
            matrix.postScale(scaleValue,scaleValue,scaledPoint.x,scaledPoint.y);
            paint.setAlpha((int)(v* 255));
            canvas.concat(matrix);
            movie.draw(canvas,des.x, des.y, paint);
            canvas.restoreToCount(sa);
            // Every draw from 1400 ms on finds v at 0, so the view is hidden and notified on each
            // of them while movie is set.
            if (v == 0){
                view.setVisibility(View.GONE);
                view.onAnimationEnd();
            }
        }
    }

    /**
     * Takes elapsed milliseconds, not a clock time. For example, 1200 gives 1 - 200/400 = 0.5;
     * anything up to 1000 gives 1, and 1400 or more gives 0.
     */
    public double computeAlpha(long now){
        double offset = Math.max(now - delayTime, 0);
        double di = offset / fadeDuration;
        double v = 1.0 - di;
        return v < 0 ? 0 : v;
    }

    @Override
    public void start() {
        stopTime = SystemClock.uptimeMillis();
    }

    @Override
    public void stop() {
        movie = null;
        startTime = 0;
        stopTime = Long.MAX_VALUE;
    }

    @Override
    public boolean isPersistent() {
        return true;
    }
}
