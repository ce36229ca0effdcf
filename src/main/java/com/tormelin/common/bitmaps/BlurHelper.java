/*
 * Returns a new blurred bitmap and leaves source untouched. Pixels are copied to an int array and
 * blurred back and forth between two buffers. They are then written to a fresh ARGB_8888 bitmap,
 * which fast mode scales back to the source size.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;

/**
 * 高斯近似模糊：横竖各做三遍半径为 radius 的均值模糊。fastMode 时先缩小到四分之一再模糊、再放大。
 */
public class BlurHelper {

	public static Bitmap blur(Bitmap source, int radius, boolean fastMode) {
		Bitmap bitmap = fastMode
				? Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 4), Math.max(1, source.getHeight() / 4), true)
				: source.copy(Bitmap.Config.ARGB_8888, true);
		// The radius shrinks with the image in fast mode and never drops below 1; radius 20
		// becomes 5 on the quarter-size copy.
		int r = fastMode ? Math.max(1, radius / 4) : Math.max(1, radius);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		int[] temp = new int[w * h];
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, temp, w, h, r, true);
			// Each round goes from pixels to temp horizontally and back vertically, so the result
			// always ends in pixels.
			boxBlur(temp, pixels, w, h, r, false);
		}
		Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		out.setPixels(pixels, 0, w, 0, 0, w, h);
		return fastMode ? Bitmap.createScaledBitmap(out, source.getWidth(), source.getHeight(), true) : out;
	}

	/** 沿一行（horizontal）或一列求 2r+1 个像素的均值。 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < len; i++) {
				int a = 0, red = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the edges and n counts only the pixels inside it, so
				// border pixels average fewer neighbours; each pass reads about w × h × (2r + 1)
				// values.
				for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
					int p = in[horizontal ? line * w + k : k * w + line];
					// The unsigned shift keeps alpha from going negative.
					a += p >>> 24;
					red += (p >> 16) & 0xff;
					g += (p >> 8) & 0xff;
					b += p & 0xff;
					n++;
				}
				out[horizontal ? line * w + i : i * w + line] = ((a / n) << 24) | ((red / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
	}
}
