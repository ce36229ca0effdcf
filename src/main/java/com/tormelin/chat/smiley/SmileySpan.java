/*
 * Image span for one emoticon tag; the drawable, tag text and type are passed unchanged to
 * ScalableImageSpan.
 */
package com.tormelin.chat.smiley;

import android.graphics.drawable.Drawable;

import com.tormelin.spans.ScalableImageSpan;

public class SmileySpan extends ScalableImageSpan {

    public SmileySpan(Drawable b, String source, int type) {
        super(b, source, type);
    }

}
