/*
 * Replaces setDataArray with an asynchronous DiffUtil update. A DiffTask compares the current list
 * with the new one on a background executor, then on the main thread dispatches the changes and
 * swaps in the new data. Binds that carry payloads go to the holder's bindDiff; other binds take
 * the normal path.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

import com.tormelin.thread.ThreadPools;

import java.util.List;

public abstract class AbsRecycleViewDiffAdapter<D, VH extends AbsRecycleViewDiffHolder>
		extends AbsRecycleViewAdapter<D, VH> implements DiffCallback<D> {

	private AsyncTask<Void, Void, DiffUtil.DiffResult> diffTask;

	public AbsRecycleViewDiffAdapter(Context context) {
		super(context);
	}

	public void cancelDiff() {
		if (null != diffTask) {
			try {
				diffTask.cancel(true);
			} catch (Throwable e) {
			}
			diffTask = null;
		}
	}

	@Override
	public void onBindViewHolder(@NonNull VH holder, int position,
			@NonNull List<Object> payloads) {
		if (payloads == null || payloads.isEmpty())
			super.onBindViewHolder(holder, position, payloads);
		else {
			D item = getItem(position);
			holder.bindDiff(item, position, payloads);
		}
	}

	@Override
	public void setDataArray(List<D> array) {
		// Only the latest list wins, since a cancelled task skips its onPostExecute work.
		cancelDiff();

		diffTask = new DiffTask<D, VH>(this, array);

		diffTask.executeOnExecutor(ThreadPools.BACKGROUND_EXECUTOR);
	}

	/**
	 * The payload handed to bindDiff is the new item itself.
	 */
	@Override
	public Object getChangePayload(D oldItem, D newItem) {
		return newItem;
	}

	/**
	 * By default no old item matches a new one, so the diff removes and reinserts everything
	 * unless a subclass overrides this.
	 */
	@Override
	public boolean areItemsTheSame(D item1, D item2) {
		return false;
	}

	@Override
	public boolean areContentsTheSame(D item1, D item2) {
		return false;
	}

	private static class DiffTask<D, VH extends AbsRecycleViewDiffHolder>
			extends AsyncTask<Void, Void, DiffUtil.DiffResult> {

		private final AbsRecycleViewDiffAdapter<D, VH> adapter;
		private final List<D> newList;

		public DiffTask(AbsRecycleViewDiffAdapter<D, VH> adapter, List<D> newList) {
			this.adapter = adapter;
			this.newList = newList;
		}

		@Override
		protected DiffUtil.DiffResult doInBackground(Void... voids) {
			return DiffUtil.calculateDiff(
					new DiffCallBack<D>(adapter.getItems(), newList, adapter));
		}

		@Override
		protected void onPostExecute(DiffUtil.DiffResult result) {
			if (this.isCancelled())
				return;
			if (result == null)
				return;
			result.dispatchUpdatesTo(adapter);
			adapter.setNewData(newList);
		}
	}
}
