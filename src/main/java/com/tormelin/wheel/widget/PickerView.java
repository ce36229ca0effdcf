/*
 * A vertical text picker that draws its list centred on the selected item, shrinking and fading
 * items by their distance from the centre. Dragging shifts the column and moves the selection one
 * item each time the shift passes half an item height; on release the column snaps back and the
 * listener gets the selected text and index. selected and offset together hold the scroll position
 * shared by drawing and touch handling.
 */
package com.tormelin.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的选择器：选中项居中并放大，上下各显示两项；手指拖动，松手后停在最近的一项并回调。
 */
public class PickerView extends View {

	public interface OnSelectListener {
		void onSelect(String text, int index);
	}

	/**
	 * Protected so WheelView can change how many rows the measured height covers.
	 */
	protected int visibleItems = 5;

	private final List<String> data = new ArrayList<String>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int selected;
	/**
	 * Pixel shift of the column from its resting place; reset to 0 on release or when the
	 * selection is set.
	 */
	private float offset;
	private float lastY;
	private OnSelectListener listener;

	public PickerView(Context context) {
		this(context, null);
	}

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(List<String> items) {
		data.clear();
		data.addAll(items);
		// Keeps the selection inside the new list: selected 7 with 3 items becomes 2, and an empty
		// list gives 0.
		selected = Math.min(selected, Math.max(0, data.size() - 1));
		requestLayout();
		invalidate();
	}

	public void setSelected(int index) {
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	public void release() {
		listener = null;
		data.clear();
	}

	private float itemHeight() {
		// Each row is 36dp tall, e.g. 72 px at density 2.
		return getResources().getDisplayMetrics().density * 36;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Five rows at density 2 ask for 360 px, which the parent's spec may override.
		int height = (int) (itemHeight() * visibleItems);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float center = getHeight() / 2f;
		for (int i = 0; i < data.size(); i++) {
			// Item i sits (i - selected) rows from the centre, moved by the current drag offset.
			float y = center + (i - selected) * itemHeight() + offset;
			float distance = Math.abs(y - center) / itemHeight();
			// Items more than one row beyond the visible half are not drawn.
			if (distance > visibleItems / 2f + 1) {
				continue;
			}
			// Scale falls from 1 at the centre to 0 three rows away: at 1.5 rows it is 0.5, giving
			// 17dp text with alpha 0xaa, against 20dp and 0xff at the centre.
			float scale = Math.max(0f, 1f - distance / 3f);
			paint.setTextSize(density * (14 + 6 * scale));
			paint.setColor(((int) (0x55 + 0xaa * scale) << 24) | 0x333333);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// Subtracting half of ascent plus descent puts the text's vertical middle on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down more than half a row selects the item above and moves offset back
				// by a row: at 72 px rows an offset of 40 becomes -32 with selected one lower; at
				// either end the offset simply keeps growing.
				while (offset > itemHeight() / 2 && selected > 0) {
					selected--;
					offset -= itemHeight();
				}
				while (offset < -itemHeight() / 2 && selected < data.size() - 1) {
					selected++;
					offset += itemHeight();
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A cancelled gesture reports the selection just as a release does.
				offset = 0;
				invalidate();
				if (listener != null && !data.isEmpty()) {
					listener.onSelect(data.get(selected), selected);
				}
				return true;
		}
		return super.onTouchEvent(event);
	}
}
