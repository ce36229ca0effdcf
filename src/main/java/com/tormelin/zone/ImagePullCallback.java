/*
 * Completes an HtmlImageGetter placeholder when a pull finishes. It wraps the bitmap at the
 * getter's width and height into the UrlWrapDrawable, then lets the listener refresh the text, or
 * invalidates the TextView when there is no listener.
 */
package com.tormelin.zone;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.widgets.UrlWrapDrawable;

class ImagePullCallback extends IDrawablePullover.PullCallbackAdapter {

	final HtmlImageGetter getter;
	final String url;
	final UrlWrapDrawable drawable;

	ImagePullCallback(HtmlImageGetter getter, String url,
			UrlWrapDrawable drawable) {
		this.getter = getter;
		this.url = url;
		this.drawable = drawable;
	}

	@Override
	public void onBitmapLoaded(int imageCode, Bitmap bitmap, String url2) {
		if (null == getter.textView)
			return;

		// Ignores results delivered to this callback for any other url.
		if (!url2.equals(url)) {
			return;
		}

		Context context = getter.textView.getContext();

		BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
		bd.setBounds(0, 0, getter.width, getter.height);

		drawable.setWrappedDrawable(bd);

		HtmlTextHelper.OnImageLoadedListener listener = getter.listener;
		if (listener != null) {
			listener.onLoaded();
		} else {
			// postInvalidate can be called from any thread.
			getter.textView.postInvalidate();
		}
	}
}
