/*
 * Base ViewHolder whose three-argument bindData defaults to the two-argument form, dropping the
 * adapter position.
 */
package com.tormelin.zone.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class AbsRecycleViewHolder<D> extends RecyclerView.ViewHolder {

	public AbsRecycleViewHolder(View itemView) {
		super(itemView);
	}

	public void bindData(D item, int index, int position) {
		bindData(item, index);
	}

	public abstract void bindData(D item, int index);
}
