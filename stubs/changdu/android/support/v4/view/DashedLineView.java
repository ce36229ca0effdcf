/*
 * Stand-in for the bundled dashed divider view: draws a horizontal dashed line across its width.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a one-density-pixel dashed line (4 on, 3 off) across the vertical middle, coloured by
 * lineColor(), which the constructor reads once.
 */
public class DashedLineView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DashedLineView(Context context) {
        this(context, null);
    }

    public DashedLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setPathEffect(new DashPathEffect(new float[] { 4 * density, 3 * density }, 0));
        paint.setColor(lineColor());
    }

    protected int lineColor() {
        return 0xffcccccc;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, paint);
    }
}
