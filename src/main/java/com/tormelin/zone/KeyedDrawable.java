/*
 * Stands in as a Drawable identified by a string key, forwarding drawing, alpha, color filter and
 * bounds to an inner drawable that can be set later. Until one is set it draws nothing and reports
 * unknown opacity.
 */
package com.tormelin.zone;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class KeyedDrawable extends Drawable {

	private Drawable drawable;
	private String key;

	public KeyedDrawable(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	public boolean hasDrawable() {
		return drawable != null;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (drawable != null) {
			drawable.draw(canvas);
		}
	}

	@Override
	public int getOpacity() {
		if (drawable != null) {
			return drawable.getOpacity();
		} else {
			return PixelFormat.UNKNOWN;
		}
	}

	@Override
	public void setAlpha(int alpha) {
		if (drawable != null) {
			drawable.setAlpha(alpha);
		}
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		// The wrapper keeps the bounds itself; the inner drawable gets them only if already
		// present, since setDrawable does not copy stored bounds.
		super.setBounds(left, top, right, bottom);
		if (drawable != null) {
			drawable.setBounds(left, top, right, bottom);
		}
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		if (drawable != null) {
			drawable.setColorFilter(colorFilter);
		}
	}

}
