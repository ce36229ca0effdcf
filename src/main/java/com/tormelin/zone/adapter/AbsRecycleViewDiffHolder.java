package com.tormelin.zone.adapter;

import android.view.View;

import java.util.List;

/**
 * Adds partial rebinding. bindDiff is called only with a non-empty payload list.
 */
public abstract class AbsRecycleViewDiffHolder<D> extends AbsRecycleViewHolder<D> {

	public AbsRecycleViewDiffHolder(View itemView) {
		super(itemView);
	}

	/**
	 * Used for partially updating the holder with the given payloads
	 * 
	 * @param item
	 * @param dataPosition
	 *            adapter position
	 * @param payloads
	 */
	public abstract void bindDiff(D item, int dataPosition, List<Object> payloads);

}
