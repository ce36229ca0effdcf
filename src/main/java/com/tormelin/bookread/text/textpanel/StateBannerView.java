/*
 * A status strip that paints the clock time, a percentage text and a level value over the reading
 * background, leaving all placement to ReadPanelPainter. Each setter stores its value and requests
 * a redraw; setChapterIndex posts the request instead. When ReadSettings shows the percent icon, a
 * flag passed to it is true on chapters whose index is a multiple of percentIconInterval. The time
 * changes only when setToNow is called.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.Padding;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StateBannerView extends View {
    private Paint textPaint;

    private String timeText;
    private String percentText;
    private float batteryLevel;
    /**
     * Snapshot of the padding at construction; onDraw uses it, while measureHeight reads the
     * current padding each time.
     */
    private Padding padding = new Padding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
            getPaddingBottom());
    private float timeTextSize;
    private float smallTextSize;

    private void initPaint() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(0xff000000);
        textPaint.setTextSize(AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10));

        // Time text 17 dp and small text 9 dp, both passed to ReadPanelPainter; normal text is 10
        // sp.
        timeTextSize = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17);
        smallTextSize = AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9);
        // Initial state is the current time, "0.0%" and level 0.
        setToNow();
        setPercent(0);
        setBattery(0);
    }

    /**
     * Height comes from ReadPanelPainter using the text paint, current padding and small text
     * size.
     */
    private int measureHeight(int measureSpec) {
        Padding p = new Padding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom());
        return ReadPanelPainter.measureHeight(measureSpec, textPaint, p, smallTextSize);
    }

    private int measureWidth(int measureSpec) {
        return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
    }

    public float getBatteryLevel() {
        return this.batteryLevel;
    }

    private int chapterIndex = 1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();
        // Clears the strip with the reading background color before any text.
        canvas.drawColor((ReadSettings.getInstance().getBackgroundColor()));

        ReadPanelPainter.drawLeftText(canvas, textPaint, height, padding, timeText, 0);
        ReadPanelPainter.drawCenteredText(canvas, textPaint, width, height, padding, percentText, 0);

        ReadPanelPainter.drawProgressPercent(canvas, textPaint, width, height, padding,
                timeTextSize, smallTextSize, batteryLevel, 0);

        // The last argument is true when chapterIndex divides evenly, e.g. interval 5 gives true
        // for chapter 10 and false for 11; an interval of 0 throws ArithmeticException.
        if (ReadSettings.getInstance().percentIconVisible) {
            ReadPanelPainter.drawPercentIcon(canvas,
                    textPaint,
                    width,
                    height,
                    batteryLevel,
                    0,
                    chapterIndex % ReadSettings.getInstance().percentIconInterval == 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    public void setBattery(float percent) {
        batteryLevel = percent;
        invalidate();
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
        // postInvalidate, so this may be called from a thread other than the UI thread.
        this.postInvalidate();
    }

    public void setColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * Takes a fraction, e.g. 0.256 gives "25.6%" and 1 gives "100.0%".
     */
    public void setPercent(float value) {
        String tmp = percentFormat.format(value*100f);
        percentText = tmp;

        percentText += '%';
        invalidate();
    }

    DecimalFormat percentFormat = new DecimalFormat("###0.0");

    public void setTextSize(float size) {
        textPaint.setTextSize(size);
        invalidate();
    }

    /**
     * 设置时间为当前时间
     */
    public void setToNow() {
        // 24-hour hours and minutes, e.g. "21:05".
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date d = new Date();
        timeText = sdf.format(d);
        invalidate();
    }

    public StateBannerView(Context context) {
        this(context, null);
    }

    public StateBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StateBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }
}
