/*
 * Draws text justified when setUseAlign(true) is set: every line except the last is stretched by
 * widening its spaces until its final word ends at the right content edge. Text is drawn into a
 * reusable ARGB bitmap sized in onLayout and then copied onto the view's canvas. If anything
 * throws while drawing it, drawTextToBitmap returns null and normal TextView drawing is used. Line
 * breaks come from the view's own Layout, or from a StaticLayout built with the view's width,
 * alignment and spacing when there is none. Methods named assumeLayout and getLayoutAlignment are
 * looked up once at construction, among those declared directly on the runtime class.
 */
package com.tormelin.common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Method;

public class JustifyTextView extends AppCompatTextView
{

    /**
     * Stays null when the runtime class declares no such method, and then the fallbacks are used.
     */
    private Method assumeLayoutMethod;

    private Method getLayoutAlignmentMethod;

    /**
     * Read only below API 16, where TextView's getters are not used. The setters at the end keep
     * these in sync.
     */
    protected boolean includeFontPadding = false;

    protected float lineSpacingMultiplier = 1.0f;

    protected float lineSpacingExtra = 0.0f;

    /**
     * Offscreen target reused across draws and recreated in onLayout when the size changes.
     */
    Bitmap buffer = null;

    Canvas bufferCanvas = null;

    /**
     * Baseline of the line being drawn. drawTextToBitmap advances it per line and
     * drawJustifiedLine reads it.
     */
    private int baselineY;
    
    /**
     * Off by default, so the view draws as a plain TextView until setUseAlign(true) is called.
     */
    private boolean useAlign;

    public JustifyTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        findLayoutMethods();
    }

    private void drawJustifiedLine(Canvas canvas, int lineStartIndex, String line, float lineWidth)
    {
        float leftPadding = getPaddingLeft();

        // The line must not be empty, which shouldJustify ensures. A trailing space left by the
        // line break is dropped and its width subtracted, so it gets no extra room.
        boolean isEndWithSpace = String.valueOf(line.charAt(line.length() - 1)).equalsIgnoreCase(" ");

        if (isEndWithSpace)
        {
            line = line.substring(0, line.length() - 1);

            lineWidth = lineWidth - StaticLayout.getDesiredWidth(" ", getPaint());
        }

        float remaining = getAvailableWidth() - lineWidth;

        float space = 0;

        int whiteSpaceCount = 0;

        for (int i = 0; i < line.length(); i++)
        {
            if (String.valueOf(line.charAt(i)).equalsIgnoreCase(" "))
                whiteSpaceCount++;
        }

        if (whiteSpaceCount > 0)
        {
            // The remaining width is truncated to one decimal per space. Example: 25 px over 3
            // spaces gives 8.3 px each.
            space = (int) (remaining / whiteSpaceCount * 10.0f) / 10.0f;
        }

        // Consecutive spaces produce empty words, and each still advances by one space plus the
        // extra. A line with no spaces is a single word, which the last-word branch right-aligns.
        String[] splittedLineArray = line.split(" ");

        for (int lineIndex = 0; lineIndex < splittedLineArray.length; lineIndex++)
        {
            if (lineIndex != splittedLineArray.length - 1)
            {
                String currentWord = splittedLineArray[lineIndex];

                float currentWordWidth = StaticLayout.getDesiredWidth(currentWord, getPaint());

                float spaceWidth = StaticLayout.getDesiredWidth(" ", getPaint());

                canvas.drawText(currentWord, leftPadding, baselineY, getPaint());

                // Each word advances by its own width, one normal space and the extra share.
                leftPadding += currentWordWidth + spaceWidth + space;
            }
            else
            {
                String currentWord = splittedLineArray[lineIndex];

                // The last word is right-aligned at paddingLeft + availableWidth - wordWidth.
                int rightPadding = getPaddingLeft() + getAvailableWidth();

                float currentWordWidth = StaticLayout.getDesiredWidth(currentWord, getPaint());

                canvas.drawText(currentWord, rightPadding - currentWordWidth, baselineY, getPaint());
            }
        }
    }

    private Canvas getBufferCanvas()
    {
        if (bufferCanvas == null)
        {
            // Wraps the current buffer. onLayout nulls this whenever it replaces the buffer, so
            // the canvas is rebuilt on the new bitmap.
            bufferCanvas = new Canvas(buffer);
        }

        return bufferCanvas;
    }

    private Bitmap drawTextToBitmap()
    {
        boolean failed = true;

        try
        {
            buffer.eraseColor(Color.TRANSPARENT); //绘制前先全透明反复使用 

            Canvas canvas = getBufferCanvas();

            TextPaint textPaint = getPaint();

            textPaint.setColor(getCurrentTextColor());

            textPaint.drawableState = getDrawableState();

            // The cast needs getText to return a String. Any other CharSequence throws here, the
            // catch below swallows it, and onDraw falls back to TextView drawing.
            String testString = (String) getText();

            baselineY = getPaddingTop();

            // The first baseline is approximated as top padding plus text size. Example: padding 8
            // and size 32 give 40.
            baselineY = (int) (baselineY + getTextSize());

            Layout layout = getLayout();

            // Reuses TextView's own line breaks when they exist.
            if (layout == null && assumeLayoutMethod != null)
            {
                try
                {
                    assumeLayoutMethod.invoke(this);
                    layout = getLayout();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            if (layout == null)
            {
                layout = createStaticLayout(testString, textPaint);
            }

            for (int i = 0; i < layout.getLineCount(); i++)
            {
                int ellipsisCount = layout.getEllipsisCount(i);

                int lineStartIndex = layout.getLineStart(i);

                int lineEndIndex = layout.getLineEnd(i);

                String line = testString.substring(lineStartIndex, lineEndIndex);

                float lineWidth = StaticLayout.getDesiredWidth(testString, lineStartIndex, lineEndIndex, getPaint());

                // The last line and any line ending in a newline are drawn as they are, with no
                // stretching.
                if (shouldJustify(line) && i < layout.getLineCount() - 1)
                {
                    drawJustifiedLine(canvas, lineStartIndex, line, lineWidth);
                }
                else
                {
                    // For ellipsized lines, the hidden characters are cut and three dots are
                    // appended.
                    if (ellipsisCount > 0)
                    {
                        line = line.substring(0, line.length() - ellipsisCount);

                        line += "...";
                    }

                    canvas.drawText(line, getPaddingLeft(), baselineY, textPaint);
                }
                // Lines advance by getLineHeight rather than by the layout's own line positions.
                baselineY += getLineHeight();
            }

            // Any Throwable before this line leaves failed true, including the one thrown when
            // buffer is null.
            failed = false;
        }
        catch (Throwable e)
        {
        }

        // Returning null allows to go back on normal drawing
        return failed ? null : buffer;
    }

    private void findLayoutMethods()
    {
        try
        {
            assumeLayoutMethod = getClass().getDeclaredMethod("assumeLayout");

            assumeLayoutMethod.setAccessible(true);
        }
        catch (Exception e)
        {
        }

        try
        {
            getLayoutAlignmentMethod = getClass().getDeclaredMethod("getLayoutAlignment");

            getLayoutAlignmentMethod.setAccessible(true);
        }
        catch (Exception e)
        {
        }
    }

    private boolean isIndented(int lineIndex, String line)
    {
        if (line.length() > 3)
            if (line.charAt(0) == ' ' && line.charAt(1) == ' ')
                return true;

        return false;
    }

    private boolean shouldJustify(String line)
    {
        if (line.length() == 0)
            return false;

        if (line.charAt(line.length() - 1) == '\n')
            return false;

        return true;
    }

    protected StaticLayout createStaticLayout(CharSequence source, TextPaint paint)
    {
        // Width comes from the last measure through getAvailableWidth.
        return new StaticLayout(source, paint, getAvailableWidth(), getAlignment(),
                getLineSpacingMultiplierCompat(), getLineSpacingExtraCompat(), isIncludeFontPadding());
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public boolean isIncludeFontPadding()
    {
        // From API 16 TextView's getter is the source; the field matters only below that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return getIncludeFontPadding();
        }
        return includeFontPadding;
    }

    public Alignment getAlignment()
    {
        // Tries the reflected method first. Otherwise text alignment and gravity are mapped to a
        // Layout.Alignment, with ALIGN_NORMAL below API 17 and for any unmapped value.
        if (getLayoutAlignmentMethod != null)
        {
            try
            {
                return (Alignment) getLayoutAlignmentMethod.invoke(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            return Alignment.ALIGN_NORMAL;
        }

        Alignment align = Alignment.ALIGN_NORMAL;

        switch (getTextAlignment())
        {
            case View.TEXT_ALIGNMENT_GRAVITY:
                // The relative mask keeps the START and END bits, so those values reach their own
                // cases.
                int horizontalGravity = getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK;
                switch (horizontalGravity)
                {
                    case Gravity.CENTER_HORIZONTAL:
                        align = Alignment.ALIGN_CENTER;
                        break;
                    case Gravity.RIGHT:
                    case Gravity.END:
                        align = Alignment.ALIGN_OPPOSITE;
                        break;
                    case Gravity.LEFT:
                    case Gravity.START:
                    default:
                        align = Alignment.ALIGN_NORMAL;
                        break;
                }
                break;
            case View.TEXT_ALIGNMENT_TEXT_START:
                align = Alignment.ALIGN_NORMAL;

                break;
            case View.TEXT_ALIGNMENT_TEXT_END:
                align = Alignment.ALIGN_OPPOSITE;
                break;
            case View.TEXT_ALIGNMENT_CENTER:
                align = Alignment.ALIGN_CENTER;
                break;
            case View.TEXT_ALIGNMENT_VIEW_START:
                align = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ? Alignment.ALIGN_OPPOSITE : Alignment.ALIGN_NORMAL;
                break;
            case View.TEXT_ALIGNMENT_VIEW_END:
                align = (getLayoutDirection() == LAYOUT_DIRECTION_RTL) ? Alignment.ALIGN_NORMAL : Alignment.ALIGN_OPPOSITE;
                break;
            default:
                align = Alignment.ALIGN_NORMAL;
                break;
        }
        return align;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public float getLineSpacingExtraCompat()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return getLineSpacingExtra();
        }
        return lineSpacingExtra;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public float getLineSpacingMultiplierCompat()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            return getLineSpacingMultiplier();
        }
        return lineSpacingMultiplier;
    }

    public int getAvailableWidth()
    {
        // Measured width minus the compound paddings, which include any side drawables and their
        // padding. Example: 400 px wide with 16 px on each side gives 368.
        return getMeasuredWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if(useAlign)
        {
            Bitmap finalBitmap = drawTextToBitmap();
            
            if (finalBitmap != null)
            {
                // The bitmap covers the whole view at 0,0 and takes the place of TextView's own
                // text drawing.
                canvas.drawBitmap(finalBitmap, 0, 0, getPaint());
            }
            else
            {
                super.onDraw(canvas);
            }   
        }
        else
        {
            super.onDraw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Create a buffer bitmap
        if (changed || buffer == null)
        {
            int width = right - left;
            int height = bottom - top;

            try
            {
                buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas = null;
            }
            catch (Throwable e)
            {
            }
        }
    }

    public void setIncludeFontPadding(boolean includePad)
    {
        super.setIncludeFontPadding(includePad);

        // Mirrored so the pre-16 getters return what was set.
        includeFontPadding = includePad;
    }

    public void setLineSpacing(float add, float mult)
    {
        super.setLineSpacing(add, mult);

        lineSpacingExtra = add;
        lineSpacingMultiplier = mult;
    }

    public void setUseAlign(boolean useAlign)
    {
        // Does not invalidate, so the change shows on the next draw.
        this.useAlign = useAlign;
    }
}
