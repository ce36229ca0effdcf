package com.tormelin.zone.adapter.creator.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 记录行距参数的TextView
 */
public class EllipsizingTextView extends TextView {

	/**
	 * Values recorded by setLineSpacing. The getters return TextView's default spacing values
	 * (1.0f and 0.0f) until setLineSpacing is called on this class.
	 */
	private float lineSpacingMultiplier;
	private float lineSpacingExtra;
	private boolean lineSpacingRecorded;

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
		return lineSpacingRecorded ? lineSpacingMultiplier : 1.0f;
	}

	public float getSpacingExtra() {
		return lineSpacingRecorded ? lineSpacingExtra : 0.0f;
	}

	/**
	 * Records both values before delegating, because TextView offers no getters for them here.
	 */
	@Override
	public void setLineSpacing(float add, float mult) {
		this.lineSpacingExtra = add;
		this.lineSpacingMultiplier = mult;
		this.lineSpacingRecorded = true;
		super.setLineSpacing(add, mult);
	}

}
