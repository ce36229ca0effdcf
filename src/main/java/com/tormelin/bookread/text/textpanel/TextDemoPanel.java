/*
 * Renders a two-line text preview that shows the current reading settings: the text size, spacing,
 * bold, italic, underline, typeface, colours and page background. loadSettings reads ReadSettings
 * into the paint and fields, refresh pulls the background bitmap and colours, and onDraw paints
 * the preview in one of two modes. The simple mode places glyphs by hand in drawParagraphs, and
 * the framed mode lays the text out through a typesetter inside the page margins. loadSettings
 * must run before refresh or onDraw, because both read the settings field that it fills. Only the
 * AttributeSet constructor calls loadSettings itself.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.CurlUtil;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.color.ColorTypefaces;

public class TextDemoPanel extends View {
    public static final int MODE_SIMPLE = 0;
    /**
     * Any value other than MODE_SIMPLE takes the framed branch in onDraw.
     */
    public static final int MODE_FRAMED = 1;

    private ReadSettings settings;
    private int textSize = 20, verticalSpacing = 10, horizontalSpacing = 0, leftMargin = 20, textColor; // 默认的lineHeight
    // 是20
    private boolean boldEnabled = false, underlineEnabled = false;
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pen position for the next glyph. drawX is reset to leftMargin after each line and at the end
     * of loadSettings, so drawParagraphs depends on that reset to start at the left edge.
     */
    private float drawX = 0, drawY = 0;
    private char[] firstLine = null, secondLine = null;
    private int backgroundColor = 0;
    private int drawMode = MODE_SIMPLE;
    private Bitmap bgBitmap = null;
    private boolean drawPadding = false;
    private boolean drawBackground = true;
    /**
     * Inset taken from CurlUtil when padding drawing is enabled. It narrows the typesetter width
     * and shifts the framed text to the right.
     */
    private Rect paddingRect = new Rect(0, 0, 0, 0);

    /**
     * 用于画默认背景
     */
    private Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Context context;

    /**
     * This constructor does not call loadSettings, so settings stays null until loadSettings is
     * called.
     */
    public TextDemoPanel(Context context) {
        super(context);
        this.context = context;
    }

    public TextDemoPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadSettings();
    }

    /**
     * AT_MOST and EXACTLY both take the parent's size. UNSPECIFIED falls back to 80dp converted to
     * pixels, for example 160 px at a density of 2.
     */
    private int measureHeight(int measureSpec) {
        int size = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int defaultValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics());

        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = specSize;
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                size = defaultValue;
                break;
        }

        return size;
    }

    /**
     * Same rule as measureHeight, except that the UNSPECIFIED fallback is a fixed 500 pixels with
     * no density scaling.
     */
    private int measureWidth(int measureSpec) {
        int size = 0;

        int mode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        int defaultValue = 500;

        switch (mode) {
            case MeasureSpec.AT_MOST:
                size = specSize;
                break;
            case MeasureSpec.EXACTLY:
                size = specSize;
                break;
            case MeasureSpec.UNSPECIFIED:
                size = defaultValue;
                break;
        }

        return size;
    }

    /**
     * Puts both paints back to their first state: anti-aliased, with no size, style or colour.
     */
    public void initPaint() {
        textPaint.reset();
        textPaint.setAntiAlias(true);
        bgPaint.reset();
        bgPaint.setAntiAlias(true);
    }

    /**
     * Only drops the reference so refresh starts with no bitmap. Bitmap.recycle is not called.
     */
    public void recycleBitmap() {
        if (bgBitmap != null) {
            bgBitmap = null;
        }
    }

    /**
     * Draws each character on its own and advances by its width plus horizontalSpacing. The
     * spacing is left out when a character and the one after it are both ASCII letters or digits,
     * so Latin words and numbers stay together. For "ab c", 'a' advances by its width alone, while
     * 'b' (followed by a space) adds the spacing. Both lines must hold at least one character,
     * because the last one is read at length - 1.
     */
    public void drawParagraphs(Canvas canvas) {
        // The first baseline sits half a gap below one text height. For example, textSize 20 and
        // verticalSpacing 10 give 25, and the second line then lands at 55.
        drawY = textSize + verticalSpacing / 2.0f;
        for (int i = 0; i < firstLine.length - 1; i++) {
            canvas.drawText("" + firstLine[i], drawX, drawY, textPaint);
            if ((firstLine[i] >= 'a' && firstLine[i] <= 'z') || (firstLine[i] >= 'A' && firstLine[i] <= 'Z')
                    || (firstLine[i] >= '0' && firstLine[i] <= '9')) {
                if ((firstLine[i + 1] >= 'a' && firstLine[i + 1] <= 'z') || (firstLine[i + 1] >= 'A' && firstLine[i + 1] <= 'Z')
                        || (firstLine[i + 1] >= '0' && firstLine[i + 1] <= '9')) {
                    drawX += textPaint.measureText("" + firstLine[i]);
                    continue;
                }
            }
            drawX += textPaint.measureText("" + firstLine[i]) + horizontalSpacing;
        }
        // The last character is drawn after the loop because the loop stops one short so that it
        // can look ahead at i + 1.
        canvas.drawText("" + firstLine[firstLine.length - 1], drawX, drawY, textPaint);

        if (underlineEnabled)
            canvas.drawLine(leftMargin, drawY + (float) textSize / 6, drawX + textPaint.measureText(""
                    + firstLine[firstLine.length - 1]), drawY + (float) textSize / 6, textPaint);

        drawX = leftMargin;
        drawY += textSize + verticalSpacing;
        for (int i = 0; i < secondLine.length - 1; i++) {
            canvas.drawText("" + secondLine[i], drawX, drawY, textPaint);
            if ((secondLine[i] >= 'a' && secondLine[i] <= 'z') || (secondLine[i] >= 'A' && secondLine[i] <= 'Z')
                    || (secondLine[i] >= '0' && secondLine[i] <= '9')) {
                if ((secondLine[i + 1] >= 'a' && secondLine[i + 1] <= 'z') || (secondLine[i + 1] >= 'A' && secondLine[i + 1] <= 'Z')
                        || (secondLine[i + 1] >= '0' && secondLine[i + 1] <= '9')) {
                    drawX += textPaint.measureText("" + secondLine[i]);
                    continue;
                }
            }
            drawX += textPaint.measureText("" + secondLine[i]) + horizontalSpacing;
        }
        canvas.drawText("" + secondLine[secondLine.length - 1], drawX, drawY, textPaint);

        if (underlineEnabled)
            canvas.drawLine(leftMargin, drawY + (float) textSize / 6, drawX + textPaint.measureText(""
                    + secondLine[secondLine.length - 1]), drawY + (float) textSize / 6, textPaint);
        // Resets the pen so that the next call starts again from the left margin.
        drawX = leftMargin;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getColor() {
        return textColor;
    }

    public void loadSettings() {

        settings = ReadSettings.getInstance();
        // Clears the shared typeset cache when the settings ask for a re-typeset, so the new size
        // and spacing take effect.
        if (settings.isResetTypeset())
            AbstractTextTypesetter.clearTypesetCache();

        // The default preview text comes from string resources. setParagraphData can replace it
        // later.
        firstLine = getResources().getString(R.string.app_name).toCharArray();
        secondLine = getResources().getString(R.string.demo_line2).toCharArray();

        if (settings.getUnderline() != null) {
            underlineEnabled = true;
        } else {
            underlineEnabled = false;
        }

        float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // The size level is offset by 12 and scaled by scaledDensity, then rounded by adding 0.5
        // and truncating. For example, level 6 with scaledDensity 2 gives (18 * 2) + 0.5 = 36.5,
        // which becomes 36.
        textSize = Float.valueOf((settings.getTextSizeLevel() + 12) * scale + 0.5f).intValue();
        textPaint.setTextSize(textSize);

        verticalSpacing = settings.getVerticalSpacing();
        horizontalSpacing = settings.getHorizontalSpacing();

        // Bold, italic and underline are each on when the matching setting is non-null, whatever
        // its value.
        if (settings.getBold() != null) {
            textPaint.setFakeBoldText(true);
        } else {
            textPaint.setFakeBoldText(false);
        }

        if (settings.getItalic() != null) {
            // A negative skew slants the glyphs to the right to fake italics.
            textPaint.setTextSkewX(-0.3f);
        } else {
            textPaint.setTextSkewX(0);
        }

        drawX = leftMargin;
    }

    public void setBoldText(boolean enabled) {
        boldEnabled = enabled;
        textPaint.setFakeBoldText(enabled);
    }

    public void setItalic(boolean enabled) {
        if (!enabled) {
            textPaint.setTextSkewX(0);
        } else {
            textPaint.setTextSkewX(-0.3f);
        }
    }

    public void setUnderline(boolean enabled) {
        underlineEnabled = enabled;
    }

    /**
     * The background bitmap is taken only for background type 1 and only when the drawable is a
     * BitmapDrawable. Otherwise bgBitmap stays null, and onDraw falls back to the solid colour.
     */
    public void refresh() {
        recycleBitmap();

        if (drawBackground && settings.getBackgroundType() == 1 && settings.getBackgroundDrawable(context) != null
                && (settings.getBackgroundDrawable(context) instanceof BitmapDrawable)) {
            bgBitmap = ((BitmapDrawable) settings.getBackgroundDrawable(context)).getBitmap();
        }

        if (drawBackground) {
            backgroundColor = settings.getBackgroundColor();
        }

        // 同步所有颜色
        setColor(settings.getTextColor());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Both dimensions are rounded to whole pixels by adding 0.5 and truncating.
        int flagHeight = (int) (ApplicationInit.appContext.getResources().getDimension(R.dimen.read_ui_real_chapter_name_height) + 0.5f);
        int realPageEndHeight = (int) (ApplicationInit.appContext.getResources()
                .getDimension(R.dimen.read_ui_real_read_detail_height) + 0.5f);
        // Full-screen type 0 means no bottom detail strip is reserved and there is no bottom
        // cut-off while laying out.
        boolean isFullScreen = settings.getFullScreenType() == 0;
        this.textPaint.setTypeface(ColorTypefaces.getTypeface(settings.getTypefaceName()));
        // Despite its name, this holds the measured width. It sets the typesetter line width and
        // the right edge of the solid rectangle.
        int totalMeaHeight = getMeasuredWidth();
        int pageEndHeight = getMeasuredHeight() - (isFullScreen ? 0 : realPageEndHeight);

        // Lowest baseline allowed in the framed mode. Outside full screen, one more
        // verticalSpacing is kept free.
        float maxBottomY = pageEndHeight - ReadingPanelMargins.rightMargin;
        if (!isFullScreen) {
            maxBottomY -= verticalSpacing;
        }

        // In the simple mode, background type 2 and a missing or recycled bitmap both paint an
        // opaque solid colour. Only a live bitmap reaches PageBackground.
        if (drawMode == MODE_SIMPLE) {
            if (drawBackground) {
                if (settings.getBackgroundType() == 2) {
                    canvas.drawARGB(255, Color.red(backgroundColor), Color.green(backgroundColor),
                            Color.blue(backgroundColor));
                    drawParagraphs(canvas);
                    return;
                } else if (bgBitmap != null && !bgBitmap.isRecycled()) {

                } else {
                    canvas.drawARGB(255, Color.red(backgroundColor), Color.green(backgroundColor),
                            Color.blue(backgroundColor));
                    drawParagraphs(canvas);
                    return;
                }
            }
            if (drawBackground) {
                try {
                    PageBackground.getInstance().drawBackground(canvas);
                } catch (Throwable e) {
                    Logger.printThrowable(e);
                    // On failure the background draw is tried once more. If that second attempt
                    // throws, the error is not caught here.
                    PageBackground.getInstance().drawBackground(canvas);
                }
            }
            drawParagraphs(canvas);
        } else {
            if (drawBackground) {
                if (bgBitmap != null && !bgBitmap.isRecycled()) {
                } else {
                    bgPaint.setColor(settings.getBackgroundColor());
                    // Solid fill used when no live bitmap exists. Its edges combine paddingRect
                    // with the panel margins, and its bottom edge is pageEndHeight.
                    canvas.drawRect(new Rect(paddingRect.left + ReadingPanelMargins.leftMargin, pageEndHeight
                                    - paddingRect.bottom - ReadingPanelMargins.rightMargin, totalMeaHeight - paddingRect.right
                                    - ReadingPanelMargins.bottomMargin, pageEndHeight), bgPaint);
                }
            }
            // 背景图不可用时上面已画纯色矩形，不再画背景图
            if (drawBackground && bgBitmap != null && !bgBitmap.isRecycled()) {
                try {
                    PageBackground.getInstance().drawBackground(canvas);
                } catch (Throwable e) {
                    Logger.printThrowable(e);
                    PageBackground.getInstance().drawBackground(canvas);
                }

            }

            if (drawPadding) {
                // paddingRect is refreshed here, after the solid rectangle above has already used
                // the previous value. The typesetter width and the text x positions below use the
                // refreshed value.
                paddingRect = CurlUtil.getPaddingRect();
                CurlUtil.drawPaddingArea(canvas, this.getMeasuredWidth(), this.getMeasuredHeight());
            }
            // The first baseline starts at the top margin, plus the chapter-name strip when not in
            // full screen, plus one text height.
            drawY = ReadingPanelMargins.topMargin + (isFullScreen ? 0 : flagHeight);
            drawY += textSize;

            int length = firstLine.length;
            // Every entry is set to -1 before being passed to measureRun.
            int[] skipMarks = new int[length];
            for (int i = 0; i < length; i++) {
                skipMarks[i] = -1;
            }
            AbstractTextTypesetter typesetter = TypesetterFactory.createTypesetter(textPaint,
                    totalMeaHeight - paddingRect.left - paddingRect.right, horizontalSpacing);
            typesetter.setEllipsize(true);
            float lineDrawX = 0;
            // measureRun returns an x position for each character. A position that does not grow
            // past the previous one marks a wrapped line.
            float[] poses = typesetter.measureRun(new StringBuffer(new String(firstLine)), skipMarks, (int) lineDrawX);
            for (int i = 0; i < firstLine.length; i++) {
                // Treats a non-increasing x as the start of a new line, unless the previous
                // position is SKIP_MARK_1. The finished line is then underlined up to the last
                // glyph plus one text height, and the baseline moves down one line.
                if (0 != i && poses[i] <= poses[i - 1]
                        && poses[i - 1] != AbstractTextTypesetter.SKIP_MARK_1) {
                    if (underlineEnabled) {
                        canvas.drawLine(ReadingPanelMargins.leftMargin, drawY + 3, poses[i - 1] + textSize, drawY + 3,
                                textPaint);
                    }
                    drawY += textSize + verticalSpacing;
                    // Outside full screen, layout stops once the next baseline would pass
                    // maxBottomY. Remaining characters are not drawn.
                    if (!isFullScreen && drawY > maxBottomY)
                        break;
                }

                if (underlineEnabled && i == firstLine.length - 1) {
                    canvas.drawLine(ReadingPanelMargins.leftMargin, drawY + 3, poses[i] + textSize, drawY + 3, textPaint);
                }
                canvas.drawText("" + firstLine[i], poses[i] + paddingRect.left, drawY, textPaint);
            }

            // Line spacing type 0 adds two line heights between the paragraphs and type 1 adds
            // one. The next lines add one more line height plus the paragraph spacing. For
            // example, with textSize 20, verticalSpacing 10 and type 0, the gap is 60 + 30 plus
            // the paragraph spacing.
            switch (settings.getLineSpacingType()) {
                case 0:
                    drawY += (textSize + verticalSpacing) << 1;
                    break;
                case 1:
                    drawY += textSize + verticalSpacing;
                    break;
            }

            drawY += textSize + verticalSpacing;
            drawY += settings.getParagraphSpacing();
            lineDrawX = 0;
            length = secondLine.length;
            skipMarks = new int[length];
            for (int i = 0; i < length; i++) {
                skipMarks[i] = -1;
            }
            poses = typesetter.measureRun(new StringBuffer(new String(secondLine)), skipMarks, (int) lineDrawX);

            // The second paragraph is skipped entirely when its first baseline already falls below
            // maxBottomY outside full screen.
            if (drawY > maxBottomY && !isFullScreen) {
                return;
            }

            for (int i = 0; i < secondLine.length; i++) {

                if (0 != i && poses[i] <= poses[i - 1]
                        && poses[i - 1] != AbstractTextTypesetter.SKIP_MARK_1) {
                    if (underlineEnabled) {
                        canvas.drawLine(ReadingPanelMargins.leftMargin, drawY + 3, poses[i - 1] + textSize, drawY + 3,
                                textPaint);
                    }

                    drawY += textSize + verticalSpacing;
                    if (!isFullScreen && drawY > maxBottomY)
                        break;
                }
                if (underlineEnabled && i == secondLine.length - 1) {
                    canvas.drawLine(ReadingPanelMargins.leftMargin, drawY + 3, poses[i] + textSize, drawY + 3, textPaint);
                }

                canvas.drawText("" + secondLine[i], poses[i] + paddingRect.left, drawY, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Only stores the colour for onDraw and getBackgroundColor, without touching the View's own
     * background.
     */
    public void setBackground(int color) {
        backgroundColor = color;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Also stores the colour for onDraw, so the drawn preview and the View background stay the
        // same.
        backgroundColor = color;
        super.setBackgroundColor(color);
    }

    /**
     * Setting a null or recycled bitmap makes onDraw use the solid background colour instead.
     */
    public void setBitmap(Bitmap bmp) {
        bgBitmap = bmp;
    }

    public void setColor(int color) {
        textColor = color;
        textPaint.setColor(color);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
    }

    public void setDrawMode(int mode) {
        drawMode = mode;
    }

    public void setDrawPaddingEnable(boolean enableState) {
        drawPadding = enableState;
    }

    public void setH_spacing(int h_spacing) {
        horizontalSpacing = h_spacing;
    }

    public void setParagraphData(String strOne, String strTwo) {
        firstLine = strOne.toCharArray();
        secondLine = strTwo.toCharArray();
    }

    /**
     * Changes only the layout value used for baselines and underline offsets. The paint keeps its
     * earlier size, unlike setTextsize.
     */
    public void setTextSize(int size) {
        textSize = size;
    }

    public void setTextsize(int size) {
        // Converts dp with density, whereas loadSettings uses scaledDensity. For example, 18 at
        // density 2 gives 36.
        float scale = getContext().getResources().getDisplayMetrics().density;
        textSize = (int) (size * scale + 0.5f);
        textPaint.setTextSize(textSize);
    }

    public void setV_spacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }
}
