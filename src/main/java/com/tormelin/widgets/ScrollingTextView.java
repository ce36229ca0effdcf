/*
 * A TextView whose marquee keeps scrolling without real focus. It always reports itself as
 * focused, and it passes only focus-gained events to the superclass, so the marquee is never told
 * to stop.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * <h1> 跑马灯View </h1> 默认情况下可以滚动。
 * 
 */
public class ScrollingTextView extends AppCompatTextView {

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context) {
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,Rect previouslyFocusedRect) {
		// Focus-loss calls are dropped because TextView stops a marquee when it loses focus.
		if (focused){
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		if (focused){
			super.onWindowFocusChanged(focused);
		}
	}
}
