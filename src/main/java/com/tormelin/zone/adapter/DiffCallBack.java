/*
 * Each comparison looks up the items at the given old and new positions and hands them to the
 * DiffCallback. Both lists are kept by reference, not copied, so the diff sees them as they are
 * when DiffUtil runs.
 */
package com.tormelin.zone.adapter;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Turns the list positions DiffUtil passes in into item comparisons made by the DiffCallback.
 */
public class DiffCallBack<T> extends DiffUtil.Callback {

	private final List<T> oldList;

	private final List<T> newList;

	private DiffCallback callback;

	public DiffCallBack(List<T> oldList, List<T> newList, DiffCallback<T> callback) {
		this.oldList = oldList;
		this.newList = newList;
		this.callback = callback;
	}

	@Override
	public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
		T oldItem = oldList.get(oldItemPosition);
		T newItem = newList.get(newItemPosition);

		return callback.areContentsTheSame(oldItem, newItem);
	}

	@Override
	public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
		T oldItem = oldList.get(oldItemPosition);
		T newItem = newList.get(newItemPosition);

		return callback.areItemsTheSame(oldItem, newItem);
	}

	@Nullable
	@Override
	public Object getChangePayload(int oldItemPosition, int newItemPosition) {
		T oldItem = oldList.get(oldItemPosition);
		T newItem = newList.get(newItemPosition);

		return callback.getChangePayload(oldItem, newItem);
	}

	@Override
	public int getNewListSize() {
		// A null list counts as empty, so against a non-empty other list every item is an
		// insertion or a removal.
		return newList == null ? 0 : newList.size();
	}

	@Override
	public int getOldListSize() {
		return oldList == null ? 0 : oldList.size();
	}
}
