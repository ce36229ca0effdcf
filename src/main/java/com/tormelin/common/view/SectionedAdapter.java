/*
 * Flattens sections into one list in which each section takes one header position followed by its
 * children. Every position lookup walks the sections in order, using computeSectionCount and
 * getChildCount, and stores its answers in lazily filled caches. Both notify methods clear these
 * caches. For child counts [2, 3] there are 7 positions: 0 is header 0, 1 and 2 are its children,
 * 3 is header 1, and 4 to 6 are its children.
 */
package com.tormelin.common.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * A section/header adapter that displays sections and their elements
 */
public abstract class SectionedAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter {

	/**
	 * Both default types are 0. Header types are shifted by getChildViewTypeCount, so by default
	 * headers report 1 and children 0.
	 */
	private static int HEADER_VIEW_TYPE = 0;
	/**
	 * Children report types 0 to getChildViewTypeCount()-1, and header types are added on top of
	 * that count, so the two ranges never overlap.
	 */
	private static int CHILD_VIEW_TYPE = 0;

	// Cache mesurements
	private SparseArray<Integer> sectionForPositionCache = new SparseArray<Integer>();
	/**
	 * Keys are flat list positions. Values stay valid only until the next notify call, because
	 * they depend on the subclass's counts.
	 */
	private SparseArray<Integer> positionInSectionCache = new SparseArray<Integer>();
	private SparseArray<Integer> childCountCache = new SparseArray<Integer>();
	/**
	 * -1 marks a value not yet computed, since 0 is a real result for an empty adapter.
	 */
	private int cachedCount = -1;
	private int cachedSectionCount = -1;

	/**
	 * Calls getChildCount at most once per section between notify calls, so changed data is seen
	 * only after a notify.
	 */
	private int getCachedChildCount(int section) {
		Integer count = childCountCache.get(section);
		if (count != null) {
			return count;
		} else {
			int childCount = getChildCount(section);
			childCountCache.put(section, childCount);
			return childCount;
		}
	}

	private int getCachedSectionCount() {
		if (cachedSectionCount >= 0) {
			return cachedSectionCount;
		} else {
			cachedSectionCount = computeSectionCount();
			return cachedSectionCount;
		}
	}

	@Override
	public final boolean isSectionHeader(int position) {
		// order is the flat position of the current section's header. With counts [2, 3], position
		// 3 skips section 0 (order reaches 3) and matches the header of section 1.
		int order = 0;
		for (int section = 0; section < getCachedSectionCount(); section++) {
			// The post-increment compares against the header position and then moves order to the
			// first child.
			if (position == order++) {
				return true;
			} else if (position < order) {
				return false;
			} else {
				order += getCachedChildCount(section);
			}
		}
		return false;
	}

	@Override
	public int getHeaderViewType(int section) {
		return HEADER_VIEW_TYPE;
	}

	public int getHeaderViewTypeCount() {
		return 1;
	}

	@Override
	public final int getSectionForPosition(int position) {
		Integer section = sectionForPositionCache.get(position);
		if (section != null) {
			return section;
		}

		int order = 0;
		for (int section2 = 0; section2 < getCachedSectionCount(); section2++) {
			int oldOrder = order;
			// newOrder is one past the section's last child, so the header and all children fall
			// in [oldOrder, newOrder).
			int newOrder = order + getCachedChildCount(section2) + 1;
			if (position >= oldOrder && position < newOrder) {
				sectionForPositionCache.put(position, section2);
				return section2;
			}
			order = newOrder;
		}
		// A position past the end is not cached and falls back to section 0.
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public final int getCount() {
		if (cachedCount >= 0) {
			return cachedCount;
		}
		int count = 0;
		for (int section = 0; section < getCachedSectionCount(); section++) {
			// The +1 counts each section's header, so [2, 3] gives 7.
			count += getCachedChildCount(section) + 1;
		}
		cachedCount = count;
		return count;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public final Object getItem(int position) {
		// Only valid for child positions; for a header, getPositionInSection returns -1.
		return getChild(getSectionForPosition(position), getPositionInSection(position));
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public final long getItemId(int position) {
		return getChildId(getSectionForPosition(position), getPositionInSection(position));
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getItemViewType(int)
	 */
	@Override
	public final int getItemViewType(int position) {
		if (isSectionHeader(position)) {
			// Header types come after the child types. With the defaults, headers report 1 and
			// children 0.
			return getChildViewTypeCount() + getHeaderViewType(getSectionForPosition(position));
		} else {
			return getChildViewType(getSectionForPosition(position), getPositionInSection(position));
		}
	}

	public int getChildViewType(int section, int pos) {
		return CHILD_VIEW_TYPE;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		if (isSectionHeader(position)) {
			return getSectionHeaderView(getSectionForPosition(position), convertView, parent);
		} else {
			return getChildView(getSectionForPosition(position), getPositionInSection(position), convertView, parent);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getViewTypeCount()
	 */
	@Override
	public final int getViewTypeCount() {
		// Must cover every value getItemViewType can return, so subclasses that add child or
		// header types must raise the matching count.
		return getHeaderViewTypeCount() + getChildViewTypeCount();
	}

	/**
	 * Get total number of sections
	 * 
	 * @return the total number of sections
	 */
	public abstract int computeSectionCount();

	/**
	 * Get number of children in a section
	 * 
	 * @return the number of children in the section
	 */
	public abstract int getChildCount(int section);

	public int getChildViewTypeCount() {
		return 1;
	}

	public int getPositionInSection(int position) {
		Integer pos = positionInSectionCache.get(position);
		if (pos != null) {
			return pos;
		}

		int order = 0;
		for (int section = 0; section < getCachedSectionCount(); section++) {
			int oldOrder = order;
			int newOrder = order + getCachedChildCount(section) + 1;
			if (position >= oldOrder && position < newOrder) {
				// The -1 skips the header. Position 4 with counts [2, 3] gives 4 - 3 - 1 = 0, and
				// a header position gives -1.
				int position_in_section = position - order - 1;
				positionInSectionCache.put(position, position_in_section);
				return position_in_section;
			}
			order = newOrder;
		}
		// A position past the end is not cached and returns 0.
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		// The caches are cleared before super notifies observers, so anything the observers query
		// reads the new counts.
		sectionForPositionCache.clear();
		positionInSectionCache.clear();
		childCountCache.clear();
		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		sectionForPositionCache.clear();
		positionInSectionCache.clear();
		childCountCache.clear();
		cachedCount = -1;
		cachedSectionCount = -1;
		super.notifyDataSetInvalidated();
	}

	@Override
	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/**
	 * position is the index within the section, not the flat list position.
	 */
	public abstract Object getChild(int section, int position);

	public abstract long getChildId(int section, int position);

	public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

}
