/*
 * Builds a ListView and manages its header and footer rows, a loading footer, and scroll-driven
 * load-more callbacks. createView must run first, since it creates the header and footer lists and
 * the ListView that most methods check for null. setAdapter wraps the adapter in a
 * HeaderFooterAdapter that shares those same lists, so later add and remove calls change what the
 * adapter reads. The loading footer is a separate inflated view attached through ListView's own
 * footer mechanism.
 */
package com.tormelin.view.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tormelin.R;

import java.util.ArrayList;

public class ListViewWidget extends BaseListWidget {

	private ListView listView;
	private ListAdapter adapter;

	/**
	 * Created by createView; before that the add and remove methods do nothing and the is-checks
	 * return false.
	 */
	private ArrayList<ListEntry> headerItems;
	private ArrayList<ListEntry> footerItems;

	/**
	 * Loading footer inflated from R.layout.meta_footer; it is never placed in footerItems.
	 */
	private View footerView;
	private OnLoadMoreListener loadMoreListener;

	/**
	 * The caller's listener; the ListView itself holds internalScrollListener, which forwards
	 * events to this one.
	 */
	private AbsListView.OnScrollListener scrollListener;

	private void initItemLists(Context context) {
		headerItems = new ArrayList<ListEntry>();
		footerItems = new ArrayList<ListEntry>();
	}

	private void createFooterView(Context context) {
		footerView = View.inflate(context, R.layout.meta_footer, null);
	}

	private void createListView(Context context) {
		listView = new ListView(context);
		// A transparent selector hides the pressed highlight, and a zero cache colour hint turns
		// off the solid-colour scroll cache.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		listView.setCacheColorHint(0x0000);

		listView.setFadingEdgeLength(0);
		listView.setHeaderDividersEnabled(true);
		listView.setFooterDividersEnabled(true);
		// internalScrollListener is set by a field initializer, so it already exists when
		// createView reaches this line.
		listView.setOnScrollListener(this.internalScrollListener);
		listView.setVerticalScrollBarEnabled(false);
	}

	private void initViews(Context context) {
		createFooterView(context);
		createListView(context);
	}

	@Override
	public ListView createView(Context context) {
		// Calling again replaces the lists and the ListView, dropping earlier headers, footers and
		// any adapter.
		initItemLists(context);
		initViews(context);

		return listView;
	}

	@Override
	public boolean isFooterView(View view) {
		return containsView(view, footerItems);
	}

	@Override
	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		this.loadMoreListener = onLoadMoreListener;
	}

	@Override
	public void setDividerHeight(int pixels) {
		if (listView != null) {
			listView.setDividerHeight(pixels);
		}
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	public void addHeaderView(View view, Object data, boolean isSelectable) {
		addItem(view, data, isSelectable, headerItems);
	}

	@Override
	public void addHeaderView(View view) {
		addHeaderView(view, null, true);
	}

	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		if (listView != null) {
			listView.setOnItemClickListener(onItemClickListener);
		}
	}

	@Override
	public int getVisibility() {
		return listView == null ? View.GONE : listView.getVisibility();
	}

	@Override
	public void removeMetaFooter() {

		// Removes the loading footer only when the ListView reports at least one footer.
		if (listView != null && listView.getFooterViewsCount() != 0 && footerView != null) {
			listView.removeFooterView(footerView);
		}
	}

	@Override
	public boolean isHeaderView(View view) {
		return containsView(view, headerItems);
	}

	@Override
	public void addFooterView(View view) {
		addFooterView(view, null, true);
	}

	@Override
	public void setDivider(Drawable drawable) {
		if (listView != null) {
			listView.setDivider(drawable);
		}
	}

	@Override
	public void removeFooterView(View view) {
		removeView(view, footerItems);
	}

	@Override
	public boolean isFooterShown() {
		// Within this class only addMetaFooter adds ListView footers, so a nonzero count means the
		// loading footer is attached.
		return listView != null && listView.getFooterViewsCount() != 0 && footerView != null;
	}

	@Override
	public void setSelection(int selectionId) {
		if (listView != null) {
			listView.setSelection(selectionId);
		}
	}

	@Override
	public void addMetaFooter() {
		// Adds the loading footer only if the ListView has no footer yet and the view is not
		// already its child, so repeated calls attach it once.
		if (listView != null && listView.getFooterViewsCount() == 0 && footerView != null
				&& listView.indexOfChild(footerView) == -1) {
			listView.addFooterView(footerView);
		}
	}

	@Override
	public void addFooterView(View view, Object data, boolean isSelectable) {
		addItem(view, data, isSelectable, footerItems);
	}

	@Override
	public void removeHeaderView(View view) {
		removeView(view, headerItems);
	}

	@Override
	public void setAdapter(ListAdapter listAdapter) {

		// Before createView the call is ignored and the adapter is not kept.
		if (listView == null) {
			return;
		}

		if (listAdapter != null) {
			// Builds a new wrapper on each call; headers and footers added before or after show up
			// through the shared lists.
			adapter = new HeaderFooterAdapter(listAdapter, headerItems, footerItems);
		} else {
			// A null adapter clears the ListView's adapter.
			adapter = null;
		}

		listView.setAdapter(adapter);
	}

	@Override
	public void setVisibility(int visibility) {
		if (listView != null) {
			listView.setVisibility(visibility);
		}
	}

	private AbsListView.OnScrollListener internalScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollListener != null) {
				scrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (scrollListener != null) {
				scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			// Example: firstVisibleItem 10 and visibleItemCount 5 with totalItemCount 15 gives 15
			// >= 15, so onLoadMore fires; totalItemCount includes the loading footer row, and the
			// call repeats on each onScroll while the condition holds.
			if (isFooterShown() && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
				if (loadMoreListener != null) {
					loadMoreListener.onLoadMore();
				}
			}
		}
	};

}
