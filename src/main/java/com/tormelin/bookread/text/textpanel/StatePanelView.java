/*
 * A header strip showing the current chapter name, shortened by ChapterTitlePainter to fit the
 * view's width and drawn together with a line paint whose first color comes from ReadSettings.
 * ChapterTitlePainter computes the height from the text paint and current padding; width follows
 * the parent's spec or the suggested minimum. Setters for color, line color, percent and text size
 * request a redraw.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.common.view.Padding;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

public class StatePanelView extends View {
    private Paint paint;
    private Paint linePaint;

    private float percent;
    private String chapterName = "";
    /**
     * Snapshot of the padding at construction, used by onDraw; measureHeight reads the current
     * padding instead.
     */
    private Padding padding = new Padding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
            getPaddingBottom());

    private void initPaints() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff000000);
        // Default text is black at 10 sp.
        paint.setTextSize(AppUtils.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10));

        linePaint = new Paint();
        linePaint.setColor(ReadSettings.getInstance().getLineColor());
    }

    private int measureHeight(int measureSpec) {
        Padding p = new Padding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                getPaddingBottom());
        return ChapterTitlePainter.measureTitleHeight(measureSpec, paint, p);
    }

    private int measureWidth(int measureSpec) {
        return getDefaultSize(getSuggestedMinimumWidth(), measureSpec);
    }

    public String getChapterName() {
        return chapterName;
    }

    public Paint getLinePaint() {
        return this.linePaint;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        // The name is shortened again on every draw, so a width change is picked up at once.
        String title = ChapterTitlePainter.ellipsize(paint, width, padding, chapterName);

        ChapterTitlePainter.drawTitle(canvas, paint, width, height, padding, title, linePaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

    }

    /**
     * Null or empty names are ignored and the previous name stays; no redraw is requested here.
     */
    public void setChapterName(String name) {
        if (!TextUtils.isEmpty(name))
            this.chapterName = name;
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setLinePaintColor(int color) {
        this.linePaint.setColor(color);
        invalidate();
    }

    public void setPercent(float value) {
        this.percent = value;
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
        invalidate();
    }

    public StatePanelView(Context context) {
        this(context, null);
    }

    public StatePanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StatePanelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }
}
