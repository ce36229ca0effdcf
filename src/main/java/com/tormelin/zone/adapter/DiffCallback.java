/*
 * Declares the three comparisons a diff needs between an old and a new data item: same item, same
 * contents, and the change payload.
 */
package com.tormelin.zone.adapter;

public interface DiffCallback<D> {

	boolean areItemsTheSame(D formOldData, D formNewData);

	boolean areContentsTheSame(D oldData, D newData);

	Object getChangePayload(D oldData, D newData);
	
}
