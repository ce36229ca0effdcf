/*
 * Static shortcuts onto a TextMeasurer. measureText calls the bounded measurement with its flag
 * false. measureTextEx calls the flagged measurement, passing lazy through with a startX of 0.
 */
package com.tormelin.bookread.text.textpanel;

public final class TextMeasureUtils {

    public static float[] measureText(TextMeasurer textMeasurer, StringBuffer sequence, int[] indices, int maxAdvance) {
        return textMeasurer.measureRunBounded(sequence, indices, maxAdvance, false);
    }

    public static float[] measureTextEx(TextMeasurer textMeasurer, StringBuffer sequence, int[] indices, int maxAdvance, boolean lazy) {
        return textMeasurer.measureRunFlagged(sequence, indices, maxAdvance, lazy, 0);
    }
}
