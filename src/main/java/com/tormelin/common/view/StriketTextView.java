/*
 * TextView that, after normal text drawing, draws its own line across each strikethrough span,
 * with a separately settable colour and width. For each span, it measures the text before the span
 * and the span itself, finds the layout line where the span ends, and turns those widths and that
 * line number into line coordinates. setLineSpacing records the extra spacing so that the Y
 * calculation can subtract it.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class StriketTextView extends TextView {

    private Paint strikePaint;

    private int lineSpacing;
    /**
     * Default stroke is opaque grey, 2px wide.
     */
    private int strikeColor = 0xff888888;
    private int strikeWidth = 2;

    public StriketTextView(Context context) {
        super(context);
        initPaint();
    }

    public StriketTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        strikePaint = new Paint();
        strikePaint.setAntiAlias(true);
        strikePaint.setStyle(Paint.Style.STROKE);
        strikePaint.setColor(strikeColor);
        strikePaint.setStrokeWidth(strikeWidth);
    }

    public StriketTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For example, a getLineHeight of 40 gives 43 here.
        int lineHeight = getLineHeight() + 3;
        Layout layout = super.getLayout();
        CharSequence text = getText();
        // Nothing is drawn without a layout or text.
        if (null == layout || TextUtils.isEmpty(text))
            return;
        if (text instanceof Spanned){
        	Spanned spanned = (Spanned) text;
            StrikethroughSpan[] ss = spanned.getSpans(0, spanned.length(), StrikethroughSpan.class);
            if(ss != null && (ss.length > 0)){
            	int tempHeight = layout.getHeight();
            	int tempLine = layout.getLineCount();
            	for(int i = 0, l = ss.length; i < l; i++){
            		int start = spanned.getSpanStart(ss[i]);
            		int end = spanned.getSpanEnd(ss[i]);
            		// startX is the unwrapped width of all text before the span and sum is the
            		// span's own width, both measured with the view's text paint.
            		int startX = (int) Layout.getDesiredWidth(text.subSequence(0, start), getPaint());
            		int sum = (int) Layout.getDesiredWidth(text.subSequence(start, end), getPaint());
            		int startY = 0;
            		int tempEnd = 0;
            		int sum_width = 0;
            		// Walks the lines until the first one ending at or after the span's end,
            		// summing the widths of earlier lines so that startX can be made relative to
            		// that line.
            		for(int j = 0; j < tempLine; j++){
            			tempEnd = layout.getLineEnd(j);
            			if(tempEnd >= end){
            				if(startX > sum_width){
                        		startX = startX - sum_width;
                        	}
            				// Y is half the average line height without added spacing, plus
            				// lineHeight and 3 for each line index. For example, layout height
            				// 100, two lines, no spacing, lineHeight 43 and j 1 give 100 / 2 / 2 +
            				// 43 + 6 = 74, and then the top padding is added.
            				startY = (tempHeight - lineSpacing * tempLine) / tempLine / 2 + lineHeight * j + 3 * (j + 1);
            				startY +=  getPaddingTop();
            				if(strikePaint != null){
                        		canvas.drawLine(startX, startY, startX + sum, startY, strikePaint);	
                        	}
            				break;
            			}else{
            				sum_width += layout.getLineWidth(j);
            			}
            		}
            	}
            }
        }
        
       
    }

    public void setStriketLineColor(int colore){
        strikeColor = colore;
        // The new colour is used from the next draw.
        strikePaint.setColor(strikeColor);
    }

    public void setStrokeWidth(int strokeWidth){
        this.strikeWidth = strokeWidth;
        strikePaint.setStrokeWidth(strikeWidth);
    }

    public void setLineSpacing(int spacingAdd){
        // Keeps the pixel value so that onDraw can subtract it once per line from the layout
        // height.
        super.setLineSpacing(spacingAdd,1.0f);
        lineSpacing = spacingAdd;
    }
}
