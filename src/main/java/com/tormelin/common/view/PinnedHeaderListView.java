/*
 * Draws the header of the section at the top of a ListView over its rows, and pushes it up as the
 * next section's header row scrolls in. The adapter interface maps flat rows to sections and to
 * positions within a section. setAdapter keeps the adapter and clears the cached header.
 * dispatchDraw runs after the children are drawn: on each section change it builds or reuses a
 * single header view, then shifts it by its overlap with the next header row. The click wrappers
 * pass flat positions through the same adapter to give section and item callbacks.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 分组列表：当前分组的标题钉在顶部，下一组标题到来时把它顶上去。点击分别回报标题与组内条目。
 */
public class PinnedHeaderListView extends ListView {

	public interface PinnedHeaderAdapter extends ListAdapter {
		boolean isSectionHeader(int position);

		int getSectionForPosition(int position);

		int getPositionInSection(int position);

		int getHeaderViewType(int section);

		View getSectionHeaderView(int section, View convertView, ViewGroup parent);
	}

	public interface OnSectionItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int section, int position, long id);

		void onSectionClick(AdapterView<?> parent, View view, int section, long id);
	}

	public interface OnSectionItemLongClickListener {
		boolean onItemLongClick(AdapterView<?> parent, View view, int section, int position, long id);

		boolean onSectionLongClick(AdapterView<?> parent, View view, int section, long id);
	}

	private PinnedHeaderAdapter adapter;
	private View header;
	/**
	 * Section the cached header view was built for; -1 means none yet, which forces a rebuild on
	 * the next draw.
	 */
	private int headerSection = -1;

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PinnedHeaderAdapter adapter) {
		this.adapter = adapter;
		header = null;
		headerSection = -1;
		super.setAdapter(adapter);
	}

	public void setOnItemClickListener(final OnSectionItemClickListener listener) {
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions include its added header views, so subtracting them gives the
				// adapter row; with one header view, list position 3 is adapter row 2.
				int row = position - getHeaderViewsCount();
				int section = adapter.getSectionForPosition(row);
				if (adapter.isSectionHeader(row)) {
					listener.onSectionClick(parent, view, section, id);
				} else {
					listener.onItemClick(parent, view, section, adapter.getPositionInSection(row), id);
				}
			}
		});
	}

	public void setOnItemLongClickListener(final OnSectionItemLongClickListener listener) {
		super.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				int row = position - getHeaderViewsCount();
				int section = adapter.getSectionForPosition(row);
				if (adapter.isSectionHeader(row)) {
					return listener.onSectionLongClick(parent, view, section, id);
				}
				return listener.onItemLongClick(parent, view, section, adapter.getPositionInSection(row), id);
			}
		});
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		// Nothing is pinned while a list header view is still the first visible row (first < 0),
		// or when there is nothing to draw.
		if (adapter == null || first < 0 || adapter.getCount() == 0 || getChildCount() == 0) {
			return;
		}
		int section = adapter.getSectionForPosition(first);
		if (header == null || section != headerSection) {
			// The old header view is offered for reuse only when its view type matches the new
			// section's; otherwise the adapter gets null and must create a fresh view.
			header = adapter.getSectionHeaderView(section, header != null
					&& adapter.getHeaderViewType(headerSection) == adapter.getHeaderViewType(section) ? header : null, this);
			headerSection = section;
			// The header is measured at the list's exact width and any height it wants, then laid
			// out at the top, because it is never added as a child and gets no layout pass.
			header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			header.layout(0, 0, getWidth(), header.getMeasuredHeight());
		}
		int offset = 0;
		// Only a row right after the first visible one that starts a new section can collide with
		// the pinned header; child 1 is that row.
		if (first + 1 < adapter.getCount() && adapter.isSectionHeader(first + 1) && getChildCount() > 1) {
			int nextTop = getChildAt(1).getTop();
			// Overlap moves the header up: a 40 px header with the next header row's top at 25
			// gives offset -15; once that top is at 40 or lower, the offset stays 0.
			offset = Math.min(0, nextTop - header.getHeight());
		}
		// save and restore keep the translation from affecting later drawing on the same canvas.
		canvas.save();
		canvas.translate(0, offset);
		header.draw(canvas);
		canvas.restore();
	}
}
