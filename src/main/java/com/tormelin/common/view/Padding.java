/*
 * Plain mutable holder of four paddings in pixels, set by the constructor in left, top, right,
 * bottom order.
 */
package com.tormelin.common.view;

/**
 * 四边内边距（像素）。
 */
public class Padding {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public Padding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}
}
