/*
 * Base RecyclerView adapter that keeps a data list, a selection list and an edit flag, and binds
 * each item through the holder's bindData. In unlimited mode the count is multiplied by
 * UNLIMITED_SIZE_MULTI and positions wrap around the real list with a modulo. Each bound view
 * carries its position, item and holder as tags.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.frame.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class AbsRecycleViewAdapter<D, VH extends AbsRecycleViewHolder>
		extends RecyclerView.Adapter<VH> {
	protected Context context;
	protected View.OnClickListener listener;
	private boolean isEdit = false;
	private List<D> selectItems = new ArrayList<>();
	public static final int UNLIMITED_SIZE_MULTI = 1000;
	protected String TAG;

	private List<D> datas;
	private boolean unlimited;

	public AbsRecycleViewAdapter(Context context) {
		this.context = context;
		datas = new ArrayList<D>();
	}

	private int getRealCount() {
		return datas.size();
	}

	public void addDataArray(List<D> array) {
		addNewData(array);
		notifyDataSetChanged();
	}

	/**
	 * Changes the list without any notify call, as do moveItem and removeItem; callers must notify
	 * the adapter themselves.
	 */
	public void addItem(int position, D item) {
		datas.add(position, item);
	}

	protected void addNewData(List<D> array) {
		if (datas == null || array == null)
			return;
		datas.addAll(array);
	}

	public void addSelectedItem(D item) {
		selectItems.add(item);
	}

	public void clearSelectItems() {
		selectItems.clear();
	}

	/**
	 * In unlimited mode positions wrap: with 4 items, position 4005 returns item 1.
	 */
	public D getItem(int position) {
		int index = position;
		if (unlimited) {
			index = index % getRealCount();
		}
		return datas.get(index);
	}

	public View.OnClickListener getItemClickListener() {
		return listener;
	}

	@Override
	public int getItemCount() {
		int count = datas.size();
		if (unlimited) {
			count = count * UNLIMITED_SIZE_MULTI;
		}
		return count;
	}

	public List<D> getItems() {
		return datas;
	}

	/**
	 * Middle position: with 5 items in unlimited mode, (5000 + 1) / 2 - 1 = 2499, which wraps to
	 * item 4; without unlimited mode it is 2.
	 */
	public int getMidIndex() {
		return (getItemCount() + 1) / 2 - 1;
	}

	public List<D> getSelectItems() {
		return selectItems;
	}

	public boolean hasSelectedItem() {
		return selectItems.size() > 0;
	}

	/**
	 * Inflating with a null root drops the layout's root layout params; inflateView with a parent
	 * keeps them without attaching the view.
	 */
	public View inflate(@LayoutRes int layoutRes) {
		return LayoutInflater.from(context).inflate(layoutRes, null);
	}

	protected View inflateView(int layoutRes) {
		return inflateView(layoutRes, null);
	}

	public boolean isEdit() {
		return isEdit;
	}

	public boolean isLast(D item) {
		if (datas == null)
			return false;
		// Compares by reference with the last element, not by equals.
		D last = datas.get(datas.size() - 1);
		return (last == item);
	}

	public boolean isSelected(D item) {
		return selectItems.contains(item);
	}

	public void onBindViewHolder(VH holder, D item, int dataPosition,
			int adapterPosition) {
		holder.bindData(item, dataPosition, adapterPosition);
	}

	public void moveItem(int fromPosition, int toPosition) {
		if (fromPosition == toPosition) {
			return;
		}
		D moved = datas.remove(fromPosition);
		// After the removal, indexes past fromPosition shift down by one, so toPosition counts in
		// the shortened list.
		datas.add(toPosition, moved);
	}

	public void removeItem(D item) {
		selectItems.remove(item);
		datas.remove(item);
	}

	public void removeSelectedItem(D item) {
		selectItems.remove(item);
	}

	public void selectAll() {
		selectItems.clear();
		selectItems.addAll(datas);
	}

	public void setDataArray(List<D> array) {
		setNewData(array);
		notifyDataSetChanged();
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	public void setItemClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	protected void setNewData(List<D> array) {
		datas.clear();
		if (array != null) {
			datas.addAll(array);
		}
	}

	public void setSelectItem(D item) {
		selectItems.clear();
		if (item != null) {
			selectItems.add(item);
		}
	}

	public void setSelectItems(List<D> items) {
		selectItems.clear();
		selectItems.addAll(items);
	}

	/**
	 * Positions outside 0 to getItemCount() - 1 just clear the selection; in unlimited mode the
	 * position wraps to the real item.
	 */
	public void setSelectPosition(int position) {
		selectItems.clear();
		if ((position >= 0) && (position < getItemCount())) {
			D item = getItem(position);
			selectItems.add(item);
		}
	}

	/**
	 * 设置适配器无限循环
	 * 
	 * @param unlimited
	 */
	public void setUnlimited(boolean unlimited) {
		this.unlimited = unlimited;
	}

	protected View inflateView(int layoutRes, ViewGroup root) {
		return LayoutInflater.from(context).inflate(layoutRes, root, false);
	}

	@Override
	public void onBindViewHolder(final VH holder, int position) {
		D item = getItem(position);
		int dataPosition = position;
		if (unlimited) {
			dataPosition = position % getRealCount();
		}
		onBindViewHolder(holder, item, dataPosition, position);
		// The item is also set as the plain tag, but only when a click listener exists, so the
		// shared listener can read it from the clicked view.
		if (listener != null) {
			holder.itemView.setOnClickListener(listener);
			holder.itemView.setTag(item);
		}
		// The stored position is the adapter position, which in unlimited mode can exceed the data
		// size.
		holder.itemView.setTag(R.id.style_click_position, position);
		holder.itemView.setTag(R.id.style_click_wrap_data, item);
		holder.itemView.setTag(R.id.style_view_holder, holder);
	}

	public void setDataArray(D[] array) {
		// Arrays.asList wraps the array, and setNewData copies its elements into the adapter's own
		// list.
		setNewData(Arrays.asList(array));
		notifyDataSetChanged();
	}
}
