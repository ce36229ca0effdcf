/*
 * Turns per-character x offsets from tmpXs into absolute (x, y) pairs in outPositions, two floats
 * per character, starting at the line slot lineState[0]. Characters marked SKIP_MARK_4 produce no
 * output, and SKIP_MARK_1 never starts a line. Writes lineState[1] back only when it stops early
 * at maxY.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;

public class LineLayout {

    public static float justifyLine(float originX, float originY, float maxY, StringBuffer buffer,
        float[] tmpXs, int[] lineOffsets, float lineHeight, float lineSpace, float[] outPositions, int[] lineState) {
        int outIndex = 0;
        int startIndex = lineState[0];
        int lineCount = lineState[1];
        int start = lineOffsets[startIndex];
        if (start < 0)
            return originY;

        float y = originY + lineHeight;
        int currEndOffset;
        for (currEndOffset = start; currEndOffset < buffer.length(); currEndOffset++) {

            int offset = (int) tmpXs[currEndOffset];
            if (offset == AbstractTextTypesetter.SKIP_MARK_4) {
                continue;
            }

            buffer.charAt(currEndOffset);

            // x 坐标未增加时表示换行
            if (currEndOffset != start && tmpXs[currEndOffset] < tmpXs[currEndOffset - 1] + 0.001f
                && offset != AbstractTextTypesetter.SKIP_MARK_1) {
                // With xs 0, 20, 40, 0 the fourth character drops y by lineHeight+lineSpace. y
                // began one lineHeight below originY. When the new y reaches maxY, the method
                // returns that y before emitting the character.
                y += lineHeight + lineSpace;
                if (y >= maxY) {
                    lineState[1] = lineCount;
                    return y;
                }
                lineCount++;
            }

            outPositions[outIndex] = tmpXs[currEndOffset] + originX;
            outPositions[outIndex + 1] = y;
            outIndex += 2;
        }

        return y;
    }
}
