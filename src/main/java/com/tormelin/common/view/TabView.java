/*
 * A centered TextView for one tab that maps TabGroup's text style and drawable position values
 * onto the TextView typeface and compound drawable slots. A red dot drawable, once set, is painted
 * over the text in onDraw at the top right inside the padding. Setting or clearing it only
 * invalidates the view.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TabGroup 里的一个标签：文字、可放在四边之一的图标，以及右上角的红点。
 */
public class TabView extends TextView {

	private Drawable redPoint;

	public TabView(Context context) {
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setTitle(CharSequence title) {
		setText(title);
	}

	public void setTabTextSize(int sizeSp) {
		// The size is taken as sp, so it scales with the user's font setting.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
	}

	public void setTabTextStyle(TabGroup.TextStyle style) {
		int typeface = Typeface.NORMAL;
		if (style == TabGroup.TextStyle.BOLD) {
			typeface = Typeface.BOLD;
		} else if (style == TabGroup.TextStyle.ITALIC) {
			typeface = Typeface.ITALIC;
		} else if (style == TabGroup.TextStyle.BOLD_ITALIC) {
			typeface = Typeface.BOLD_ITALIC;
		}
		// Any other style value, null included, falls back to NORMAL.
		setTypeface(Typeface.defaultFromStyle(typeface));
	}

	public void setTabTitleColorStateList(ColorStateList colors) {
		if (colors != null) {
			setTextColor(colors);
		}
	}

	public void setTabCompoundDrawable(TabGroup.DrawablePosition position, int resId) {
		// A resource id of 0 means no icon and clears all four slots.
		setTabCompoundDrawable(position, resId == 0 ? null : getResources().getDrawable(resId));
	}

	public void setTabCompoundDrawable(TabGroup.DrawablePosition position, Drawable drawable) {
		if (drawable != null) {
			// setCompoundDrawables needs explicit bounds, so the intrinsic size is used.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		Drawable left = position == TabGroup.DrawablePosition.LEFT ? drawable : null;
		Drawable top = position == TabGroup.DrawablePosition.TOP ? drawable : null;
		Drawable right = position == TabGroup.DrawablePosition.RIGHT ? drawable : null;
		Drawable bottom = position == TabGroup.DrawablePosition.BOTTOM ? drawable : null;
		// Only one slot gets the drawable and the other three are cleared, so an earlier icon on
		// another side is removed.
		setCompoundDrawables(left, top, right, bottom);
	}

	/** 右上角红点；null 去掉。 */
	public void setTabRedPoint(Drawable drawable) {
		redPoint = drawable;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (redPoint != null) {
			int w = redPoint.getIntrinsicWidth();
			int h = redPoint.getIntrinsicHeight();
			int right = getWidth() - getPaddingRight();
			// Bounds are recomputed on every draw, so the dot follows size and padding changes;
			// width 200, right padding 10, a 16x16 dot and top padding 4 give bounds
			// (174,4)-(190,20).
			redPoint.setBounds(right - w, getPaddingTop(), right, getPaddingTop() + h);
			redPoint.draw(canvas);
		}
	}
}
