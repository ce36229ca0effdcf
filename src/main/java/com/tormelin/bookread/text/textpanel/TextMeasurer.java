/*
 * Package-private contract for measuring runs of a StringBuffer against a limit and for exposing
 * the paint, width and line height. TextMeasureUtils calls only measureRunBounded and
 * measureRunFlagged.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

interface TextMeasurer {

    public float[] measureRunFlagged(StringBuffer text, int[] indices, int limit, boolean smallest, int startX);

    public int getWidth();

    public Paint getPaint();

    public int getLineHeight();

    public void setEllipsize(boolean value);

    public float[] measureRun(StringBuffer text, int[] indices, int limit);

    public float[] measureRunBounded(StringBuffer str, int[] indices, int limit, boolean flag);

}
