/*
 * Wraps PickerView as a wheel: items come from an ArrayWheelAdapter as strings, and each finished
 * drag goes through setCurrentItem, which moves the picker and notifies every registered
 * WheelChangeListener when the index changes.
 */
package com.tormelin.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.wheel.widget.adapters.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：数据来自 ArrayWheelAdapter，选中项变化时通知 WheelChangeListener；前景图盖在滚轮上。
 */
public class WheelView extends PickerView {

	private final List<WheelChangeListener> listeners = new ArrayList<WheelChangeListener>();
	/**
	 * Index last passed to setCurrentItem; listeners get it as the old value.
	 */
	private int current;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Routing the picker's release callback through setCurrentItem lets drags and code changes
		// notify listeners the same way.
		setOnSelectListener(new OnSelectListener() {
			@Override
			public void onSelect(String text, int index) {
				setCurrentItem(index);
			}
		});
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			// A null item text becomes the string "null".
			items.add(String.valueOf(adapter.getItemText(i)));
		}
		setData(items);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setCurrentItem(int index) {
		int old = current;
		current = index;
		setSelected(index);
		// Listeners are called only when the index differs, so re-selecting the same item stays
		// silent.
		if (old != index) {
			for (WheelChangeListener listener : listeners) {
				listener.onChanged(this, old, index);
			}
		}
	}

	public void addChangingListener(WheelChangeListener listener) {
		listeners.add(listener);
	}

	public void setWheelForeground(int resId) {
		setForeground(getResources().getDrawable(resId));
	}
}
