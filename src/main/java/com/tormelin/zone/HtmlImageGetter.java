/*
 * Supplies inline images for Html.fromHtml. Each image gets a UrlWrapDrawable placeholder whose
 * size is fixed up front. The placeholder is filled at once from the memory cache when the bitmap
 * is there; otherwise an ImagePullCallback fills it when the async pull finishes.
 */
package com.tormelin.zone;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.widgets.UrlWrapDrawable;

final class HtmlImageGetter implements Html.ImageGetter {

	final TextView textView;
	final int width;
	final int height;
	final HtmlTextHelper.OnImageLoadedListener listener;

	HtmlImageGetter(int width, int height, TextView textView,
			HtmlTextHelper.OnImageLoadedListener listener) {
		this.width = width;
		this.height = height;
		this.textView = textView;
		this.listener = listener;
	}

	@Override
	public Drawable getDrawable(String url) {
		UrlWrapDrawable drawable = new UrlWrapDrawable(url);
		// Adds a tenth of the text size below the image as spacing; with a 40px text size the
		// wrapper is 4px taller than the bitmap's own bounds.
		int textHieght = (int) (textView.getTextSize() * 0.1f);
		drawable.setBounds(0, 0, width, height + textHieght);

		Bitmap bitmap = DrawablePulloverHolder.getPuller().getFromMemory(url);

		if (null != bitmap) {
			BitmapDrawable bd = new BitmapDrawable(textView.getContext()
					.getResources(), bitmap);
			bd.setBounds(0, 0, width, height);
			drawable.setWrappedDrawable(bd);
		} else {
			DrawablePulloverHolder.getPuller().pullDrawable(
					textView.getContext(), url, new ImagePullCallback(this, url,
							drawable));
		}

		return drawable;
	}
}
