/*
 * A DrawableWrapper that holds a URL and draws a transparent placeholder until setWrappedDrawable
 * swaps in the real drawable.
 */
package com.tormelin.widgets;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.appcompat.graphics.drawable.DrawableWrapper;

@SuppressLint("RestrictedApi")
public class UrlWrapDrawable extends DrawableWrapper {

	private String url;

	public UrlWrapDrawable(String url) {
		// The transparent ColorDrawable lets the wrapper be laid out and drawn before any content
		// arrives.
		super(new ColorDrawable(Color.TRANSPARENT));
		this.url = url;
	}

	@Override
	public void setWrappedDrawable(Drawable drawable) {
		if (drawable != null){
			Rect rect = this.getBounds();
			if (rect != null){
				rect.isEmpty();
			}
		}
		super.setWrappedDrawable(drawable);
	}

}
