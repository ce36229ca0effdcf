package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.setting.ReadSettings;

/**
 * Lays text out in lines that wrap at spaces, as Western text is set; a word longer than a line
 * is broken where it overflows. Characters stand apart by the character spacing of the settings.
 */
public class DefaultTextTypesetter extends AbstractTextTypesetter {

    private static final char IMAGE_START = 0x1e;
    private static final char IMAGE_END = 0x17;

    protected final boolean headingPunctuationElimination;

    public DefaultTextTypesetter(Paint paint, int width, int height, boolean headingPunctuationElimination) {
        super(paint, width, height);
        this.headingPunctuationElimination = headingPunctuationElimination;
    }

    @Override
    public float[] measureRunFlagged(StringBuffer buffer, int[] breaks, int wrapChars, boolean indentFirstLine, int startX) {
        return layout(buffer, breaks, ReadingPanelMargins.leftMargin, startX,
                width - ReadingPanelMargins.rightMargin, indentFirstLine ? getIndentCount() : 0);
    }

    /**
     * Gives each char its x between left and right (the first line from startX past left, as a
     * title's text beside its big first letter), and each line's first char index in breaks
     * (unused slots -1). Line breaks are not drawn (SKIP_MARK_1); an image (0x1E name 0x17) is
     * marked SKIP_MARK_3, name SKIP_MARK_2, SKIP_MARK_3. Returns null when breaks is too short.
     */
    public float[] layout(StringBuffer buffer, int[] breaks, float left, float startX, float right, int indentChars) {
        int n = buffer.length();
        float[] positions = new float[n];
        for (int i = 0; i < breaks.length; i++) {
            breaks[i] = NONE;
        }
        if (n == 0) {
            return positions;
        }
        if (breaks.length == 0) {
            return null;
        }
        int line = 0;
        breaks[0] = 0;
        int lineStart = 0;
        float spacing = ReadSettings.getInstance().getFontSpacing();
        float x = left + startX + indentChars * measureCharWidth('\u4e2d');
        for (int i = 0; i < n; i++) {
            char c = buffer.charAt(i);
            if (c == IMAGE_START) {
                positions[i] = SKIP_MARK_3;
                while (i + 1 < n && buffer.charAt(i + 1) != IMAGE_END) {
                    positions[++i] = SKIP_MARK_2;
                }
                if (i + 1 < n) {
                    positions[++i] = SKIP_MARK_3;
                }
                continue;
            }
            if (c == '\n' || c == '\r') {
                positions[i] = SKIP_MARK_1;
                continue;
            }
            if (Character.isLowSurrogate(c) && i > 0 && Character.isHighSurrogate(buffer.charAt(i - 1))) {
                positions[i] = positions[i - 1];
                continue;
            }
            float w = charWidth(buffer, i);
            if (x + w > right && i > lineStart && !hangsAtLineEnd(c)) {
                int breakAt = findBreak(buffer, lineStart, i);
                if (++line >= breaks.length) {
                    return null;
                }
                breaks[line] = breakAt;
                lineStart = breakAt;
                x = left;
                for (int j = breakAt; j < i; j++) {
                    if (positions[j] >= SKIP_MARK_1) {
                        continue;
                    }
                    if (j > breakAt && Character.isLowSurrogate(buffer.charAt(j))
                            && Character.isHighSurrogate(buffer.charAt(j - 1))) {
                        positions[j] = positions[j - 1];
                    } else {
                        positions[j] = x;
                        x += charWidth(buffer, j) + spacing;
                    }
                }
            }
            positions[i] = x;
            x += w + spacing;
        }
        return positions;
    }

    private float charWidth(StringBuffer buffer, int i) {
        char c = buffer.charAt(i);
        if (Character.isHighSurrogate(c) && i + 1 < buffer.length()) {
            return paint.measureText(buffer, i, i + 2);
        }
        return measureCharWidth(c);
    }

    /**
     * Index the line that overflows at end starts a new line from: after the last space of the
     * line when there is one, else end itself.
     */
    protected int findBreak(StringBuffer buffer, int lineStart, int end) {
        for (int j = end - 1; j > lineStart; j--) {
            if (isWhitespace(buffer.charAt(j))) {
                return j + 1;
            }
        }
        return end;
    }

    /**
     * Whether a char may stay at the end of a full line instead of wrapping.
     */
    protected boolean hangsAtLineEnd(char c) {
        return isWhitespace(c);
    }
}
