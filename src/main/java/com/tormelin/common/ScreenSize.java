/*
 * Holds a screen size in pixels, taken from the app context's display metrics with a landscape
 * flag set when width exceeds height. It derives a large-screen test, a column width and a
 * diagonal from that size.
 */
package com.tormelin.common;

import android.util.DisplayMetrics;

import com.tormelin.frame.FrameGlobals;

public class ScreenSize {
	public static final int LARGE_SCREEN_PX = 960;
	public boolean landscape;
	public int width;
	public int height;

	public static ScreenSize fromDisplay() {
		DisplayMetrics dm = FrameGlobals.appContext.getResources().getDisplayMetrics();

		ScreenSize result = new ScreenSize(dm.widthPixels > dm.heightPixels, dm.widthPixels, dm.heightPixels);

		return result;
	}

	public static boolean isLargeScreen() {
		ScreenSize display = fromDisplay();

		// Uses the longer side so orientation does not matter: 1080x720 gives 1080 > 960 and
		// counts as large.
		return Math.max(display.height, display.width) > LARGE_SCREEN_PX;
	}

	public ScreenSize(boolean landscape, int width, int height) {
		this.landscape = landscape;
		this.width = width;
		this.height = height;
	}

	public ScreenSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getColumnWidth() {
		// Landscape halves the width with a right shift, so 1921 becomes 960.
		return landscape ? (width >> 1) : width;
	}

	@Override
	public int hashCode() {
		return 31 * width + height;
	}

	public double getDiagonal() {
		return Math.hypot(width, height);
	}

	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (null != o && o instanceof ScreenSize) {
			ScreenSize other = (ScreenSize) o;
			// Landscape is ignored, matching hashCode.
			result = (other.width == width && other.height == height);
		}
		return result;
	}
}
