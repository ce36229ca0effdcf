/*
 * Lays out and draws a ruby-style entry: the first character of the normalized text drawn large as
 * the base, and the rest as smaller annotation text beside it, sometimes on a filled square
 * background, followed by a horizontal rule. The constructor splits the text and measures
 * annotation positions with a typesetter at the annotation size. measureHeight turns those
 * positions into at most two lines of TextItems at concrete y values and sets the background, base
 * position and rule y. draw only paints what measureHeight stored.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.tormelin.AppConfig;
import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.bookread.text.textpanel.PageContent;
import com.tormelin.bookread.text.textpanel.TypesetterFactory;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class RubyTextLine extends BaseReadItem implements PageDrawable, TouchHandler {
    /**
     * The annotation stops at this many lines; characters after the next wrap are not added.
     */
    private static int MAX_LINES = 2;

    public static int annotationTextSize = 25;
    public static int baseTextSize = 34;

    private static boolean debug = AppConfig.debugLog;

    private float top;
    private float bottom;
    private float height = 0;
    private int width = 0;

    /**
     * Zero until measureHeight runs, and draw skips the rule while it is zero.
     */
    private float underlineY = 0;

    public int[] charIndexes;
    public float[] charPositions;

    public StringBuffer annotationText;
    public String baseText;
    public String label;
    /**
     * x and y of the base character, filled in measureHeight.
     */
    private float[] basePosition;
    List<PageContent.TextItem> annotationChars;
    /**
     * Only created when the typeset_chinese flag is set; null means no background and a base
     * character at the left padding.
     */
    private Rect background;
    private float baseSize;

    private float annotationGap;
    float annotationSize;

    protected RubyTextLine(StringBuffer text, AbstractTextTypesetter typesetter) {
        super(text);

        StringBuffer typesetText = toTypesetBuffer(text);

        // The normalized text must hold at least one character, or substring throws; the first
        // becomes the base and the rest the annotation.
        baseText = typesetText.substring(0, 1);
        annotationText = new StringBuffer(typesetText.substring(1));

        width = typesetter.getWidth();

        Paint paint = typesetter.getPaint();
        float orgTextSize = paint.getTextSize();

        // measure changes the paint's size twice; finally restores it even if measure throws.
        try {
            measure(paint);
        } finally {
            paint.setTextSize(orgTextSize);
        }
    }

    /**
     * Above a setting size of 50, returns a factor that keeps size times factor near 60; below
     * that, 1.2. Example: font setting 40 gives 52, and 52 * 1.2 = 62.4 > 60. With scale 2 the
     * denominator is int(104.5) = 104 and n is 120, returning about 1.154.
     */
    private float computeLineSpacing() {
        int settingTextSize = ReadSettings.getInstance().getFontSize() + 12;
        if (settingTextSize * 1.2 > 60) {
            float scale = ApplicationInit.appContext.getResources().getDisplayMetrics().scaledDensity;
            float d = settingTextSize * scale + 0.5f;
            float denominator = Float.valueOf(d).intValue();
            // Keeps the division defined when the rounded size truncates to zero.
            if (denominator == 0)
                denominator = 10;
            d = 60 * scale + 0.5f;
            int n = Float.valueOf(d).intValue();
            return n * 1.0f / denominator;
        }
        return 1.2f;
    }

    /**
     * 转换为排版时使用的文本
     */
    private StringBuffer toTypesetBuffer(StringBuffer text) {
        return AbstractTextTypesetter.normalizeText(text);
    }

    @Override
    public float getTopOffset() {
        return top;
    }

    @Override
    public float getContentHeight() {
        return height;
    }

    /** Where the title's drawing ends: its rule, drawn under the text once measured. */
    public float getUnderlineY() {
        return underlineY;
    }

    @Override
    public boolean isHitAt(int offset, float y) {
        return y >= top && y <= bottom;
    }

    public void measure(Paint paint) {
        boolean typesetHalfWidth = ResourceUtil.getBoolean2(R.bool.typeset_chinese);

        float lineSpacing = computeLineSpacing();

        paint.setTextSize(baseSize = AppUtils.spToPx(baseTextSize));
        float measureTextWidth = paint.measureText(baseText);

        if (typesetHalfWidth) {
            background = new Rect();
            // With a background, the width passed on to measureRunFlagged grows by
            // getFrameDpInt(5).
            measureTextWidth += (float) AppUtils.getFrameDpInt(5.0f);
        }
        paint.setTextSize(annotationSize = AppUtils.spToPx(annotationTextSize));

        int settingMargin = ReadSettings.getInstance().margin;

        // The paint is at the annotation size here, so positions are measured for annotation
        // glyphs.
        AbstractTextTypesetter typesetter = TypesetterFactory.buildTypesetter(paint, width, settingMargin, true);

        typesetter.setIndent(4);

        charIndexes = ReadPage.createLineOffsets(annotationText, null);
        charPositions = typesetter.measureRunFlagged(annotationText, charIndexes, 0, false, (int) measureTextWidth);

        annotationChars = new ArrayList<PageContent.TextItem>();
        basePosition = new float[2];
        // Spacing between annotation lines and before the rule: the spacing scale times the
        // computed line spacing.
        annotationGap = ReadSettings.getInstance().getSpacingScale() * lineSpacing;
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        if (!isHidden()) {
            return;
        }
        float oldTextSize = paint.getTextSize();
        int oldColor = paint.getColor();

        // The background is filled with FILL and the old style restored; the base then uses the
        // base text color. Without a background, the base keeps the paint's incoming color.
        if (background != null) {
            paint.setColor(ReadSettings.getInstance().getRubyBackgroundColor());
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(background, paint);
            paint.setStyle(style);
            paint.setColor(ReadSettings.getInstance().getBaseTextColor());
        }

        paint.setTextSize(baseSize);

        canvas.drawPosText(baseText, basePosition, paint);

        paint.setTextSize(annotationSize);
        // Annotation characters use the paint's incoming color.
        paint.setColor(oldColor);

        PageContent.TextItem item;

        int size = annotationChars.size();
        for (int i = 0; i < size; i++) {
            item = annotationChars.get(i);
            canvas.drawText(item.text, item.x, item.y, paint);
        }

        paint.setColor(ReadSettings.getInstance().getUnderlineColor());
        //绘制线
        if (underlineY > 0) {
            canvas.drawLine(getLeftPadding(), underlineY, width - getRightPadding(), underlineY, paint);
        }

        paint.setTextSize(oldTextSize);
        paint.setColor(oldColor);
    }

    @Override
    public float measureHeight(float maxWidthPx, float currentYPx, int lineIndex) {
        // Cleared so that measuring again does not add a second set of items.
        annotationChars.clear();

        this.top = currentYPx;
        int index = 0;

        float topPad = AppUtils.getFrameDpInt(30.0f);
        float y = currentYPx + topPad;

        float bottomPad = ReadSettings.getInstance().getBottomPadding();

        // y becomes the baseline of the first annotation line.
        y = y + annotationSize;

        if (background != null) {
            background.left = getLeftPadding();
            // The background runs from the left padding to one margin before the first annotation
            // character. It is square because its top is its bottom minus its width, and the base
            // character is centered across it.
            background.right = (int) charPositions[0] - ReadSettings.getInstance().margin;
            background.bottom = (int) (y + AppUtils.getFrameDpInt(7));
            background.top = background.bottom - background.width();
            basePosition[0] = background.left + (background.width() - baseSize) / 2;
        } else {
            basePosition[0] = getLeftPadding();
        }

        basePosition[1] = y;

        int len = charPositions.length;

        int duplicate = 0;
        int breakCount = 0;

        // Up to three following characters at the same x count as duplicates; only the first is
        // added and the others are skipped. Example: positions [10,10,30,50,10,30] add characters
        // 0, 2 and 3 on line one, then 4 and 5 on line two.
        for (int i = 0; i < len; i++) {//拍平
            duplicate = 0;
            for (int j = 1; j < 4; j++) {
                index = i + j;
                if (index >= len) {
                    break;
                }
                if (charPositions[index] == charPositions[i]) {
                    duplicate++;
                    continue;
                }
                break;
            }

            // codePointAt is indexed by char position i.
            String txt = String.valueOf(Character.toChars(annotationText.codePointAt(i)));
            PageContent.TextItem item = new PageContent.TextItem();
            item.text = txt;
            item.x = charPositions[i];
            item.y = y;
            annotationChars.add(item);

            i = i + duplicate;

            // A smaller next x marks a wrap. The first wrap moves y down by size plus gap; the
            // second ends the loop.
            if (i < len - 1 && charPositions[i] > charPositions[i + 1]) {
                breakCount++;
                if (breakCount >= MAX_LINES) {
                    break;
                }
                y = y + (annotationSize + annotationGap);
            }
        }

        // The bottom is the lower of the last annotation baseline and the background's bottom.
        float bottom = Math.max(y, background == null ? 0 : background.bottom);

        underlineY = annotationGap + bottom;

        y = bottom;

        // Below that comes the larger of twice the bottom padding or getFrameDpInt(10), plus one
        // annotation size.
        y += Math.max(bottomPad * 2, AppUtils.getFrameDpInt(10)) + annotationSize;

        this.bottom = y;

        this.height = y - top;

        return y;
    }

    /**
     * Copies only the vertical extent; text, positions and annotation data stay at their field
     * defaults.
     */
    protected RubyTextLine(RubyTextLine other) {
        super(other);

        this.top = other.top;
        this.bottom = other.bottom;
        this.height = other.height;
    }

    @Override
    public boolean isCustomLayout() {
        return true;
    }
}
