/*
 * Picks the typesetter for a paint and text area: when the typeset_chinese boolean resource is
 * true it builds ChineseTextTypesetter, otherwise DefaultTextTypesetter, passing on the same
 * width, height and heading-punctuation flag. createTypesetter is a shorthand that always passes
 * false for that flag.
 */
package com.tormelin.bookread.text.textpanel;

import android.graphics.Paint;

import com.tormelin.R;
import com.tormelin.ui.util.ResourceUtil;

public class TypesetterFactory {
    public static AbstractTextTypesetter createTypesetter(
            Paint paint, int textWidth, int textHeight
    ) {
        return buildTypesetter(paint, textWidth, textHeight, false);
    }

    public static AbstractTextTypesetter buildTypesetter(
            Paint paint, int textWidth, int textHeight, boolean headingPunctuationElimination
    ) {
        if (ResourceUtil.getBoolean2(R.bool.typeset_chinese)) {
            return new ChineseTextTypesetter(paint, textWidth, textHeight, headingPunctuationElimination);
        } else {
            return new DefaultTextTypesetter(paint, textWidth, textHeight, headingPunctuationElimination);
        }
    }
}
