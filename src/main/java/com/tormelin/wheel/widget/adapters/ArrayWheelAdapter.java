/*
 * Holds an array for a wheel and gives its length and each element as text.
 */
package com.tormelin.wheel.widget.adapters;

import android.content.Context;

/**
 * 滚轮的数组数据。
 */
public class ArrayWheelAdapter<T> {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		// An index outside the array yields null rather than throwing.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}
}
