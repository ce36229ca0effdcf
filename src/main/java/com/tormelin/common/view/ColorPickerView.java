/*
 * Holds the string that marks a color picker point as unset; both constants are equal.
 */
package com.tormelin.common.view;

/**
 * 配色方案里取色点坐标的缺省值（未设置的点）。
 */
public class ColorPickerView {

	public static final String DEFAULT_FLOAT_STRING = "-99999.0";
	public static final String DEFAULT_VALUE = DEFAULT_FLOAT_STRING;
}
