package com.tormelin.widgets;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.StateSet;

public class ColorStateUtils {

	/**
	 * Creates a {@link ColorStateList} for two colors based on whether the view is enabled/disabled.
	 *
	 * @param disabledColor The color to be used when a view is <code>disabled</code>
	 * @param enabledColor The color to be used when a view is <code>enabled</code>
	 * @return A {@link ColorStateList}
	 */
	public static final ColorStateList enabledColors(final int disabledColor, final int enabledColor) {
		// ColorStateList picks the first spec that matches. WILD_CARD matches every state, so it
		// must come last.
		return createColorStateList(new int[][] { new int[] { android.R.attr.state_enabled }, StateSet.WILD_CARD },
				new int[] { enabledColor, disabledColor });
	}

	/**
	 * Creates a {@link ColorStateList} for two colors based on whether the view is pressed/not pressed.
	 *
	 * @param normalColor The color to be used when a view is <code>not pressed</code>
	 * @param pressedColor The color to be used when a view is <code>pressed</code>
	 * @return A {@link ColorStateList}
	 */
	public static final ColorStateList pressedColors(final int normalColor, final int pressedColor) {
		return createColorStateList(new int[][] { new int[] { android.R.attr.state_pressed }, StateSet.WILD_CARD },
				new int[] { pressedColor, normalColor });
	}

	/**
	 * Creates a {@link ColorStateList} for two colors based on whether the view is selected/not selected.
	 *
	 * @param normalColor The color to be used when a view is <code>not selected</code>
	 * @param selectedColor The color to be used when a view is <code>selected</code>
	 * @return A {@link ColorStateList}
	 */
	public static final ColorStateList selectedColors(final int normalColor, final int selectedColor) {
		return createColorStateList(new int[][] { new int[] { android.R.attr.state_selected }, StateSet.WILD_CARD },
				new int[] { selectedColor, normalColor });
	}

	/**
	 * Creates a {@link ColorStateList} for two colors based on a set of states and a set of resulting colors.
	 *
	 * @param states The array of states
	 * @param colors The array of colors for each respective state.<br>
	 * 		The order of the colors must match the order of the states
	 * @return A {@link ColorStateList}
	 * @see {@link StateSet}
	 */
	public static final ColorStateList createColorStateList(final int[][] states, final int colors[]) {

		// states and colors are paired by index and must have the same length.
		return new ColorStateList(states, colors);
	}

	/**
	 * 生成新颜色
	 * @param ratio 新颜色比例
	 * @param color1 原始颜色
	 * @param color2 替换颜色
	 */
	public static int blendColors(float ratio, int color1, int color2) {
		// ratio 0 returns color1 and ratio 1 returns color2. Alpha is dropped and the result is
		// opaque.
		float inverseRatio = 1f - ratio;

		float r = (Color.red(color1) * inverseRatio) + (Color.red(color2) * ratio);
		float g = (Color.green(color1) * inverseRatio) + (Color.green(color2) * ratio);
		float b = (Color.blue(color1) * inverseRatio) + (Color.blue(color2) * ratio);

		// The channels are truncated, not rounded. Example: red 200 and 100 at ratio 0.25 gives
		// 200*0.75+100*0.25 = 175.
		return Color.rgb((int) r, (int) g, (int) b);
	}

	/**
	 * 更改原色透明度
	 * @param color 原始颜色
	 * @param alpha 透明度
	 */
	public static int withAlpha(int color, float alpha) {
		// alpha must lie in 0..1. Example: 0.5 gives 127 because 127.5 is truncated.
		int alphaInt = (int) (alpha * 255);
		int keepRGB_u_rgb = 0x00FFFFFF;
		// This clears any existing alpha, so the added byte below lands in an empty top byte.
		color &= keepRGB_u_rgb;
		int BecomeA_u_rgb = (alphaInt << 24);
		// An alphaInt outside 0..255 does not fit the top byte and changes the result.
		color += BecomeA_u_rgb;
		return color;
	}
}
