/*
 * Edit text whose selection getters snap to image spans, so a cursor sitting inside a smiley's
 * source text reports the whole smiley. getSelectionStart stores its result in selectionStart and
 * getSelectionEnd reads that stored value, so the end is adjusted against the start from the most
 * recent getSelectionStart call.
 */
package com.tormelin.chat;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.ViewDebug;

public class SpanEditText extends androidx.appcompat.widget.AppCompatEditText {

	
	
	public SpanEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	
	private int selectionStart = 0;
	
	@Override
	@ViewDebug.ExportedProperty(category = "text")
	public int getSelectionEnd() {
		Editable text = this.getText();
		if (text instanceof Spanned) {
			Spanned sText = (Spanned) text;
			// Adjusts only when the selection spans one character from selectionStart: the first
			// image span whose source text begins there moves the end to cover all of it.
			int spanEnd = sText.getSpanEnd(Selection.SELECTION_END);
			//选择文本末尾是表情修正为整个表情的末尾
			ImageSpan[] imageSpans = getEditableText().getSpans(selectionStart, sText.length(), ImageSpan.class);
			if(imageSpans != null && imageSpans.length > 0 ) {
				if(selectionStart == spanEnd-1) {
					for (ImageSpan imageSpan : imageSpans) {
						String source = imageSpan.getSource();
						// A source that would run past the end of the text stops the search and
						// returns the unadjusted end.
						if(selectionStart+source.length()>sText.length()) {
							return spanEnd;
						}
						if (!TextUtils.isEmpty(source)) {
							String subString = sText.subSequence(selectionStart, selectionStart + source.length()).toString();
							if (source.equals(subString)) {
								return selectionStart + source.length();
							}
						}
					}
				}
			}
			return spanEnd;
		}
		return -1;
	}

	@Override
	@ViewDebug.ExportedProperty(category = "text")
	public int getSelectionStart() {
		Editable text = this.getText();
		if (text instanceof Spanned) {
			Spanned sText = (Spanned) text;
			selectionStart = sText.getSpanStart(Selection.SELECTION_START);
			//选择起点在末尾表情内时修正为整个表情的开头
			if (selectionStart + 1 == text.length()) {
				ImageSpan[] imageSpans = getEditableText().getSpans(selectionStart, sText.length(), ImageSpan.class);
				if (imageSpans != null && imageSpans.length > 0) {
					ImageSpan imageSpan = imageSpans[imageSpans.length - 1];
					String source = imageSpan.getSource();
					int index = text.toString().lastIndexOf(source);
					if (index != -1 && source.length() + index == sText.length()) {
						selectionStart = index;
					}
				}
			}
			return selectionStart;
		}
		return -1;
	}

}
