/*
 * Lays out and draws a chapter's closing text: an optional title in a paint 4 px larger than the
 * body, then each paragraph, one glyph at a time at the x offsets a typesetter's measureRun
 * returns. A new line is inferred wherever an offset fails to grow past the one before it, unless
 * that earlier entry is SKIP_MARK_1. measureContentHeight repeats the same walk without drawing to
 * predict the height, so its step sizes must stay equal to onDraw's. refreshSettings must run
 * before measuring or drawing, because both read readSettings for typeface, title spacing and
 * paragraph spacing mode.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.color.ColorTypefaces;

import java.util.ArrayList;
import java.util.List;

public class EndTextPanel extends View {
    /**
     * Drawn when non-null, but measured only when non-empty.
     */
    private String chapterTitle;
    /**
     * Pixel size of body text; textSize + lineSpacing is also the height of one body line.
     */
    private int textSize = 20;
    private int lineSpacing = 10;
    //水平间距
    private int hSpacing = 0;
    private int textColor;
    /**
     * Shared by measuring and drawing; the title code raises its size by 4 and restores it
     * afterwards.
     */
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    //页面内容左右上下间距
    private Rect padding = new Rect(0, 0, 0, 0);
    //内容
    ArrayList<char[]> paragraphs = new ArrayList();

    //底色
    private int bgColor = 0;



    /**
     * Takes the spec size under EXACTLY or AT_MOST; UNSPECIFIED falls back to 500 px.
     */
    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        int result = 500;
        if (mode == MeasureSpec.EXACTLY ||
                mode == MeasureSpec.AT_MOST) {
            result = size;
        }
        return result;
    }

    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // Fallback of 80 dp in pixels, e.g. 240 px at density 3.
        int result = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
        if (mode == MeasureSpec.EXACTLY || mode == MeasureSpec.AT_MOST) {
            result = size;
        }
        return result;
    }

    public int getBgColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    private int defaultTextSize = 20;

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        textPaint.setTextSize(textSize);
    }

    private float baseTextSize = 0f;
    /**
     * Baseline of the glyph being drawn; onDraw resets it and drawChapterTitle advances it, so the
     * title must be drawn before the paragraphs.
     */
    private float baselineY = 0f;

    /**
     * Returns the pixel height that title and paragraphs need at this width, adding the same line
     * and spacing steps as onDraw; any exception yields 960.
     */
    public int measureContentHeight(int width) {
        textPaint.setTypeface(ColorTypefaces.getTypeface(readSettings.getFontName()));
        // Same first baseline that onDraw starts from.
        int y = ReadingPanelMargins.topMargin + textSize;
        try {
            float textSize_pre = textPaint.getTextSize();
            textPaint.setTextSize(textSize_pre + 4);
            if (!TextUtils.isEmpty(chapterTitle)) {

                char[] array = chapterTitle.toCharArray();

                int[] flags = new int[array.length];
                for (int i = 0; i < flags.length; i++) {
                    flags[i] = -1;
                }
                AbstractTextTypesetter textTypesetter = TypesetterFactory.createTypesetter(textPaint, width - (padding.left + padding.right), hSpacing);
                textTypesetter.setEllipsize(true);
                float[] advances = textTypesetter.measureRun(new StringBuffer(new String(array)), flags, 0);
                for (int i = 0; i < array.length; i++) {
                    // The first glyph never breaks; a later glyph starts a line when its offset is
                    // not above the previous one, e.g. offsets 0, 20, 40, 0 add one title line
                    // before the fourth glyph.
                    if (i == 0 || advances[i] > advances[i - 1] || advances[i - 1] == AbstractTextTypesetter.SKIP_MARK_1) {

                    } else {
                        y += (textSize + lineSpacing + 4);
                    }
                }
            }
            // Even an absent title reserves one title line plus title spacing, matching onDraw.
            y += (textSize + lineSpacing + 4);
            y += readSettings.getTitleSpacing();
            textPaint.setTextSize(textSize_pre);
            for (int i = 0; i < paragraphs.size(); i++) {
                char[] temp = paragraphs.get(i);
                int[] flags = new int[temp.length];
                for (int j = 0; j < flags.length; j++) {
                    flags[j] = -1;
                }
                int width_line0 = width - (padding.left + padding.right);
                AbstractTextTypesetter textTypesetter = TypesetterFactory.createTypesetter(textPaint, width_line0, hSpacing);
                textTypesetter.setEllipsize(true);
                float[] advances = textTypesetter.measureRun(new StringBuffer(new String(temp)), flags, 0);
                for (int j = 0; j < temp.length; j++) {
                    if (j == 0 || advances[j] > advances[j - 1] || advances[j - 1] == AbstractTextTypesetter.SKIP_MARK_1) {

                    } else {
                        y += (textSize + lineSpacing);
                    }
                }
                // Mode 0 adds two extra lines, mode 1 one, any other value none, and one line
                // always follows: with textSize 40 and lineSpacing 10 that is 150, 100 or 50 px.
                int mode = readSettings.getParagraphSpacingMode();
                if (mode == 0) {
                    y += ((textSize + lineSpacing) << 1);
                } else if (mode == 1) {
                    y += (textSize + lineSpacing);
                }
                y += (textSize + lineSpacing);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 960;
        }
        return y;
    }

    /**
     * Draws the title from the current baselineY, moving it down one title line per inferred
     * break; the typeset cache is cleared on both sides of the temporary size change.
     */
    private void drawChapterTitle(Canvas canvas, String title, int width) {
        AbstractTextTypesetter.clearTypesetCache();
        float textSize_pre = textPaint.getTextSize();
        textPaint.setTextSize(textSize_pre + 4);
        try {
            char[] array = title.toCharArray();

            int[] flags = new int[array.length];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = -1;
            }
            AbstractTextTypesetter textTypesetter = TypesetterFactory.createTypesetter(textPaint, width - (padding.left + padding.right), hSpacing);
            textTypesetter.setEllipsize(true);
            float[] advances = textTypesetter.measureRun(new StringBuffer(new String(array)), flags, 0);
            for (int i = 0; i < array.length; i++) {
                if (i == 0 || advances[i] > advances[i - 1] || advances[i - 1] == AbstractTextTypesetter.SKIP_MARK_1) {

                } else {
                    baselineY += (textSize + lineSpacing + 4);
                }

                // Each character is drawn alone at its offset shifted by the left padding.
                canvas.drawText("" + array[i], advances[i] + padding.left, baselineY, textPaint);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        AbstractTextTypesetter.clearTypesetCache();
        textPaint.setTextSize(textSize_pre);
    }

    public boolean hasParagraphs() {
        return paragraphs != null && paragraphs.size() > 0;
    }

    /**
     * Reloads settings into the paint; font size is the setting plus 12, scaled and rounded, e.g.
     * setting 8 at scaledDensity 2 gives 2 × 20 + 0.5, so 40 px.
     */
    public void refreshSettings() {
        readSettings = ReadSettings.getInstance();
        AbstractTextTypesetter.clearTypesetCache();
        float scaleDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        textSize = Float.valueOf(scaleDensity*(readSettings.getFontSize()+12) + 0.5f).intValue();
        textPaint.setTextSize(textSize);
        lineSpacing = readSettings.getLineSpacing();

        // Any non-null bold setting turns on fake bold whatever its value; the italic check below
        // applies a -0.3 skew the same way.
        if (readSettings.getBoldSetting() != null) {
            textPaint.setFakeBoldText(true);
        } else {
            textPaint.setFakeBoldText(false);
        }
        if (readSettings.getItalicSetting() != null) {
            textPaint.setTextSkewX(-0.3f);
        } else {
            textPaint.setTextSkewX(0f);
        }
        baseTextSize = defaultTextSize;
    }

    private ReadSettings readSettings;

    /**
     * Needs readSettings, so refreshSettings must have run first.
     */
    public void refreshColor(){
        this.setColor(readSettings.getTextColor());
    }

    private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        int width = this.getMeasuredWidth();
        // Bottom limit for body lines is the measured height less ReadingPanelMargins.rightMargin.
        int height = this.getMeasuredHeight() - ReadingPanelMargins.rightMargin;
        baselineY = ReadingPanelMargins.topMargin;
        baselineY += textSize;

        // Typeface and text color are taken from settings on every draw, so a color passed to
        // setColor earlier is replaced here.
        textPaint.setTypeface(ColorTypefaces.getTypeface(readSettings.getFontName()));
        this.setColor(readSettings.getTextColor());

        if (chapterTitle != null) {
            drawChapterTitle(canvas, chapterTitle, width);
        }
        baselineY += (textSize + lineSpacing + 4);
        baselineY += readSettings.getTitleSpacing();
        try {
            for (int i = 0; i < paragraphs.size(); i++) {

                char[] temp = paragraphs.get(i);
                int[] flags = new int[temp.length];
                for (int j = 0; j < flags.length; j++) {
                    flags[j] = -1;
                }
                int width_line0 = width - (padding.left + padding.right);
                AbstractTextTypesetter textTypesetter = TypesetterFactory.createTypesetter(textPaint, width_line0, hSpacing);
                textTypesetter.setEllipsize(true);
                float[] advances = textTypesetter.measureRun(new StringBuffer(new String(temp)), flags, 0);
                for (int j = 0; j < temp.length; j++) {
                    if (j == 0 || advances[j] > advances[j - 1] || advances[j - 1] == AbstractTextTypesetter.SKIP_MARK_1) {

                    } else {
                        baselineY += (textSize + lineSpacing);
                        // Ends only this paragraph's glyph loop; its spacing is still added and
                        // the next paragraph is still processed.
                        if (baselineY > height) {
                            break;
                        }
                    }

                    canvas.drawText("" + temp[j], advances[j] + padding.left, baselineY, textPaint);
                }
                int mode = readSettings.getParagraphSpacingMode();
                if (mode == 0) {
                    baselineY += ((textSize + lineSpacing) << 1);
                } else if (mode == 1) {
                    baselineY += (textSize + lineSpacing);
                }
                baselineY += (textSize + lineSpacing);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureHeight(widthMeasureSpec), measureWidth(heightMeasureSpec));
    }

    public void setBackground(int bg) {
        this.bgColor = bg;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        super.setBackgroundColor(color);
    }

    private boolean enabled = true;

    /**
     * This constructor does not call refreshSettings, so readSettings stays null until that is
     * called.
     */
    public EndTextPanel(Context context) {
        super(context);
    }

    public EndTextPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSettings();
    }

    public void setChapterTitle(String text) {
        this.chapterTitle = text;
    }

    public void setColor(int color) {
        this.textColor = color;
        textPaint.setColor(color);
    }

    /**
     * Replaces all paragraphs with copies as char arrays; it does not trigger a redraw.
     */
    public void setParagraphData(List<String> paragraphs) {
        this.paragraphs.clear();
        for (String temp : paragraphs) {
            this.paragraphs.add(temp.toCharArray());
        }
    }

    //设置字符间距
    public void setH_spacing(int spacing) {
    }

    /**
     * Takes a dp value and converts it with density, rounding, e.g. 16 at density 2.5 gives 40 px;
     * setTextSize takes pixels directly.
     */
    public void setTextsize(int textSize) {
        this.textSize = (int) (textSize * getContext().getResources().getDisplayMetrics().density + 0.5f);
        textPaint.setTextSize(this.textSize);
    }
}
