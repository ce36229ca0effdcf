/*
 * TextView whose setOriginalText overloads set the text directly; only the resource id overload
 * also turns on end ellipsizing. The maxLines and lines overrides pass straight through to
 * TextView.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

public class SmartTextView extends TextView {

	public SmartTextView(Context context) {
		super(context);
	}

	public SmartTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOriginalText(int resId){
		setOriginalText(getContext().getResources().getString(resId));
		// Ellipsizing is set after the text, and only on this path.
		super.setEllipsize(TextUtils.TruncateAt.END);
	}

	public void setOriginalText(CharSequence text) {
		super.setText(text);
	}
	
	public void setOriginalText(CharSequence text, String dot) {
    	super.setText(text);
	}

	@Override
    public void setMaxLines(int maxlines) {
        super.setMaxLines(maxlines);
    }
    
    @Override
    public void setLines(int lines) {
        super.setLines(lines);
    }
	
	public interface OnSmartTextListener {
		void onTextUpdated(SmartTextView view);
	}

}
