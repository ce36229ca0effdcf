/*
 * Builds a dimmed, alpha-scaled crop from the top or bottom of the source with a given
 * width-to-height ratio, scaled down to at most maxWidth. Sampling uses the nearest pixel with one
 * scale factor for both axes, so proportions hold. Channels above 0x80 are halved and alpha is
 * multiplied by alphaScale, capped at 255. The source is never recycled.
 */
package com.tormelin.common.bitmaps;

import android.graphics.Bitmap;
import android.graphics.Color;

/***
 * 居上截取位图
 * 
 */
public class TopCropProcessor implements BitmapProcessor {
	public static final String TAG = "TopCropProcessor";

	/** 截取位置 --- 图片上部、图片下部以此来截取 */
	public static final int ALIGN_TOP = 1, ALIGN_BOTTOM = 2;

	private final float aspectRatio;
	private final int maxWidth;
	private final float alphaScale;
	/**
	 * Any value other than ALIGN_BOTTOM, including unknown ones, crops from the top.
	 */
	private int alignment = ALIGN_TOP; // 用于截取位图的起始位置

	public TopCropProcessor(float aspectRatio, int maxWidth, float alphaScale) {
		this(aspectRatio, maxWidth, alphaScale, ALIGN_TOP);
	}

	public TopCropProcessor(float aspectRatio, int maxWidth, float alphaScale,
			int alignment) {
		this.aspectRatio = aspectRatio;
		this.maxWidth = maxWidth;
		this.alphaScale = alphaScale;
		this.alignment = alignment;
	}

	@Override
	public Bitmap process(Bitmap b) {

		final int originalWidth = b.getWidth();
		final int originalHeight = b.getHeight();

		// For example, a 1080x1920 source with maxWidth 540 and ratio 0.75 gives width 540 and
		// height min(1920, 720) = 720.
		final int width = Math.min(originalWidth, maxWidth); // 目标位图的宽度
		final int height = Math.max(0, Math.min(originalHeight,
				(int) (width / aspectRatio))); // 目标位图的高度

		// For an empty target size the input itself is returned, not a copy, so the caller gets
		// the original bitmap.
		if (width <= 0 || height <= 0) {
			return b;
		}

		if (b.isRecycled()) {
			return null;
		}

		final Bitmap target = createOutputBitmap(width, height, b);

		// 根据原始位图的宽度和目标位图的宽度计算扩展比例
		final float scale = originalWidth / (float) width;
		// 开始截取位图的位置
		final float startY = (alignment == ALIGN_BOTTOM) ? Math.max(0,
				originalHeight - height * scale)
				: 0;

		// In that example scale is 2, so every second source pixel is taken in both axes. Bottom
		// alignment starts at row 1920 - 720*2 = 480.
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// 取得位于原始位图几行几列的像素点，其中scale控制扩展比例
				final int originalX = (int) (x * scale);
				final int originalY = (int) (y * scale + startY);
				// Stops the current column once it passes the source's last row; the target pixels
				// left in that column are never written.
				if (originalY >= originalHeight) {
					break;
				}
				if (null == b || b.isRecycled()) {
					return null;
				}

				int color = b.getPixel(originalX, originalY);

				int red = Color.red(color);
				if (red > 0x80)
					red = halveChannel(red);

				int green = Color.green(color);
				if (green > 0x80)
					green = halveChannel(green);

				int blue = Color.blue(color);
				if (blue > 0x80)
					blue = halveChannel(blue);

				// Scaling above 1 is capped, so 200 * 1.5 = 300 becomes 255.
				final int alpha = Math.min(0xFF, (int) (Color.alpha(color) * this.alphaScale));

				target.setPixel(x, y, Color.argb(alpha, red, green, blue));
			}
		}

		return target;
	}

	/***
	 * 计算一个最大值与最小值间的限定值
	 * 
	 * @param value
	 *            要限定的值
	 * @param max
	 *            取得的值的最大值
	 * @param min
	 *            取得的值的最小值
	 * @return 如果要限定的值在最大值和最小值之间，则返回要限定的值；
	 *         如果要限定的值大于最大值，则返回最大值；
	 *         如果要限定的值小于最小值，则返回最小值。
	 */
	private int clamp(final int value, final int max, final int min) {
		// 取得要限定的值和最小值中的最大值，将此最大值与目标最大值进行比较，返回比较后较小的值
		return Math.min(Math.max(value, min), max);
	}

	/***
	 * 色彩通道减半
	 * 
	 * @param value
	 * @return
	 */
	private int halveChannel(int value) {
		// Integer division rounds down, so 201 becomes 100.
		return (value * 2 / 4);
	}

	/***
	 * 创建输出的目标位图
	 * 
	 * @param width
	 * @param height
	 * @param origin
	 * @return
	 */
	public Bitmap createOutputBitmap(int width, int height, Bitmap origin) {
		// The origin argument is not read; the result is always a blank ARGB_8888 bitmap of the
		// target size.
		return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

}
