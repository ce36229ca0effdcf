/*
 * Shows up to three category titles in one row from the PortalItem_Style54 children of a
 * FormChildItem. createHolder wires three CellHolders to the left, center and right views.
 * bindData, given a new row object, passes children 0 to 2 to them and attaches click handling to
 * each cell root. Missing children leave their cells invisible but in place.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class CategoryTxtCellCreator extends
		LayoutItemCreator<CategoryTxtCellCreator.CategoryHolder, FormChildItem> {
	public static final String TAG = "com.tormelin.zone.adapter.creator.d1";
	private FormChildItem lastData;

	public CategoryTxtCellCreator() {
		super(R.layout.item_form_top_txt_cell_category_xmly);
	}

	/**
	 * Root view and title text of one category cell.
	 */
	private class CellHolder {
		View root;
		TextView title;

		public void bindRoot(View root) {
			this.title = (TextView) root.findViewById(R.id.title);
			this.root = root;
		}

		public void bindItem(ProtocolData.PortalItem_Style54 data) {
			// INVISIBLE rather than GONE keeps an empty slot's width, so the remaining titles stay
			// in their columns.
			root.setVisibility(data == null ? View.INVISIBLE : View.VISIBLE);
			if (data == null)
				return;

			title.setText(data.title);
		}
	}

	@Override
	protected CategoryHolder createHolder(Context context, View convertView) {
		CategoryHolder holder = new CategoryHolder();

		holder.left = new CellHolder();
		holder.left.bindRoot(convertView.findViewById(R.id.left));

		holder.center = new CellHolder();
		holder.center.bindRoot(convertView.findViewById(R.id.center));

		holder.right = new CellHolder();
		holder.right.bindRoot(convertView.findViewById(R.id.right));

		lastData = null;
		return holder;
	}

	@Override
	protected void bindData(CategoryHolder holder, FormChildItem data,
			IDrawablePullover puller, Context context) {
		if (holder == null)
			return;

		// This is an identity check. Passing the same FormChildItem object again into the same
		// holder leaves the views as they are.
		if (data == holder.boundItem)
			return;
		else
			holder.boundItem = lastData = data;

		// With two children, for example, right stays null and the right cell is hidden.
		ProtocolData.PortalItem_Style54 left = null;
		if (lastData.children.size() > 0)
			left = (ProtocolData.PortalItem_Style54) lastData.children.get(0);

		ProtocolData.PortalItem_Style54 center = null;
		if (lastData.children.size() > 1)
			center = (ProtocolData.PortalItem_Style54) lastData.children.get(1);

		ProtocolData.PortalItem_Style54 right = null;
		if (lastData.children.size() > 2)
			right = (ProtocolData.PortalItem_Style54) lastData.children.get(2);

		holder.left.bindItem(left);
		holder.center.bindItem(center);
		holder.right.bindItem(right);

		// Clicks are bound after the texts, each with the whole row and that cell's own child,
		// including null for an empty slot.
		StyleClickBinder.bindItemClick(holder.left.root, lastData, left);
		StyleClickBinder.bindItemClick(holder.center.root, lastData, center);
		StyleClickBinder.bindItemClick(holder.right.root, lastData, right);
	}

	public class CategoryHolder implements ViewHolder {
		private CellHolder left;
		private CellHolder center;
		private CellHolder right;
		private FormChildItem boundItem;
	}
}
