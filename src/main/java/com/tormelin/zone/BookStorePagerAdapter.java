/*
 * Builds one BookStoreLayout page for each StylePagerTab. The three setters only store the
 * listeners and the style builder, and createView copies whatever is stored when a page is
 * created, so they should be set before pages are built. Each page is sized from the tab's count,
 * loads style data from the tab's tag and keeps the tab's position tag.
 */
package com.tormelin.zone;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.common.view.ArrayPagerAdapter;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.SuperStyleView;

public class BookStorePagerAdapter extends
		ArrayPagerAdapter<StylePagerTab> {

	private SuperStyleView.StyleClickListener onStyleClickListener;
	
	private BookStoreLayout.OnBookStoreListener onBookStoreListener;

	private ZoneConfig styleViewBuilder;

	private Context context;

	public BookStorePagerAdapter(Context context) {
		this.context = context;
	}

	@Override
	protected View createView(StylePagerTab item) {
		// A null tab yields a null view rather than an empty layout.
		BookStoreLayout bookStore = null;
		if (item != null) {
			bookStore = new BookStoreLayout(context);
			bookStore.setmStyleViewBuilder(styleViewBuilder);
			bookStore.setOnStyleClickListener(onStyleClickListener);
			bookStore.setOnBookStoreListener(onBookStoreListener);
			// The count is attached before loadStyleData starts on the tab's tag.
			bookStore.attachSpec(item.getCount());
			bookStore.loadStyleData(item.getTag());
			bookStore.setStyleLayoutPositionTag(item.positionTag);
		}
		return bookStore;
	}

	public void setOnBookStoreListener(BookStoreLayout.OnBookStoreListener onBookStoreListener) {
		this.onBookStoreListener = onBookStoreListener;
	}

	public void setOnStyleClickListener(
			SuperStyleView.StyleClickListener onStyleClickListener) {
		this.onStyleClickListener = onStyleClickListener;
	}

	public void setStyleViewBuilder(ZoneConfig styleViewBuilder) {
		this.styleViewBuilder = styleViewBuilder;
	}

	@Override
	public void destroyItem(ViewGroup container, int postion, Object object) {
		super.destroyItem(container, postion, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is compared by identity with the page view.
		return view == object;
	}
}
