package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 记录行距参数的TextView
 */
public class EllipsizingTextView extends TextView {

	/**
	 * These are TextView's default spacing values. The getters return them until setLineSpacing is
	 * called on this class.
	 */
	private float lineSpacingMultiplier = 1.0f;
	private float lineSpacingExtra = 0.0f;

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EllipsizingTextView(Context context) {
		super(context);
	}

	public float getSpacingMultiplier() {
		return lineSpacingMultiplier;
	}

	public float getSpacingExtra() {
		return lineSpacingExtra;
	}

	/**
	 * Records both values before delegating, because TextView offers no getters for them here.
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		super.setLineSpacing(add, mult);
	}

}
