package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

/**
 * Lays out Chinese text: a line may break between any two characters, closing punctuation hangs
 * at the end of a full line, and opening punctuation moves down with the character after it.
 */
public class ChineseTextTypesetter extends DefaultTextTypesetter {

    public ChineseTextTypesetter(Paint paint, int width, int height, boolean headingPunctuationElimination) {
        super(paint, width, height, headingPunctuationElimination);
    }

    @Override
    protected int findBreak(StringBuffer buffer, int lineStart, int end) {
        char c = buffer.charAt(end);
        boolean wide = c > '\u2e80';
        if (!wide && end > lineStart && isSupportedChar(c) && isSupportedChar(buffer.charAt(end - 1))) {
            // A Latin word inside Chinese text still wraps as a whole.
            int wordStart = end - 1;
            while (wordStart > lineStart && buffer.charAt(wordStart - 1) <= '\u2e80'
                    && isSupportedChar(buffer.charAt(wordStart - 1)) && !isWhitespace(buffer.charAt(wordStart - 1))) {
                wordStart--;
            }
            if (wordStart > lineStart) {
                return wordStart;
            }
            return super.findBreak(buffer, lineStart, end);
        }
        if (end - 1 > lineStart && isOpeningPunctuation(buffer.charAt(end - 1))) {
            return end - 1;
        }
        return end;
    }

    @Override
    protected boolean hangsAtLineEnd(char c) {
        return isClosingPunctuation(c) && c != ' ' || isWhitespace(c);
    }
}
