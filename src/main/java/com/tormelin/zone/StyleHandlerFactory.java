/*
 * Maps an integer flag to a LayoutHandler that pushes a style URL into a StyleLayout and prepares
 * a BookStoreLayout. createHandler keeps only the low 8 bits of the flag, picks a class and
 * creates it by reflection. BookStoreHandler reuses the default style behaviour and also shows the
 * book store's top bar.
 */
package com.tormelin.zone;

import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.style.view.StyleLayout;

public final class StyleHandlerFactory {

	public final static int TYPE_MASK = 0xFF;

	public static final int TYPE_DEFAULT = 0;

	public static final int TYPE_BOOKSTORE = 1;

	public static LayoutHandler createHandler(int flag) {
		Class<? extends LayoutHandler> clz = null;
		// Higher bits are ignored: flag 0x101 masks to 1 and yields a BookStoreHandler.
		final int type = flag & TYPE_MASK;
		switch (type) {
		case TYPE_DEFAULT:
			clz = StyleLayoutHandler.class;
			break;
		case TYPE_BOOKSTORE:
			clz = BookStoreHandler.class;
			break;
		}
		LayoutHandler result = null;
		// Types other than 0 and 1 leave clz null and return null. Reflective creation needs a
		// public no-argument constructor, and any failure is logged and also returns null.
		if (clz != null) {
			try {
				result = clz.newInstance();
			} catch (Exception e) {
				Logger.d(e);
			}
		}
		return result;
	}

	public interface LayoutHandler {

		public void applyStyle(StyleLayout layout, String url);

		public void applyBookStore(BookStoreLayout layout);

	}

	public static class StyleLayoutHandler implements LayoutHandler {

		@Override
		public void applyStyle(StyleLayout layout, String url) {
			if (layout != null) {
				// Null layouts and empty URLs are ignored. The first flag is true when the skin
				// manager reports either a first apply or a first out-of-date state.
				if (!TextUtils.isEmpty(url)) {
					boolean isFirstApply = SkinManager.getInstance()
							.isFirstApply()
							|| SkinManager.getInstance().isFirstOutDate();
					layout.pushUrlWithFlags(url, isFirstApply, true, false,
							false);
				}
			}
		}

		/**
		 * The default handler leaves the book store layout unchanged.
		 */
		@Override
		public void applyBookStore(BookStoreLayout layout) {
		}
	}

	public static class BookStoreHandler extends StyleLayoutHandler {

		@Override
		public void applyBookStore(BookStoreLayout layout) {
			super.applyBookStore(layout);
			// A null layout is skipped, so no top bar is shown.
			if (layout != null) {
				layout.showTopBar();
			}
		}

		@Override
		public void applyStyle(StyleLayout layout, String url) {
			super.applyStyle(layout, url);
		}
	}
}
