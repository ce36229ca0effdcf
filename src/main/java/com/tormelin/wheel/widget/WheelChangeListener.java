/*
 * Callback WheelView calls with the old and new index when its current item changes.
 */
package com.tormelin.wheel.widget;

/**
 * 滚轮选中项变化时回调。
 */
public interface WheelChangeListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
