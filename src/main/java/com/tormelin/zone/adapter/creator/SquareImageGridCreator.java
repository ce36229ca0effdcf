/*
 * Builds a row as an expanding grid of image tiles, one for each PortalItem_Style7 child. getView
 * reuses the grid when the convertView carries a ViewHolder tag. Otherwise it creates the grid and
 * a SquareGridAdapter and stores a GridHolder as the tag. bindData then sets the column count and
 * hands the children to the adapter. For each tile the adapter loads the image and binds clicks to
 * the row's click listener and form.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tormelin.R;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AdapterType;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.ExpandableHeightGridView;

import java.util.ArrayList;

/**
 * 方形图标网格样式
 */
public class SquareImageGridCreator extends
		BaseItemCreator<FormChildItem> {
	public static final String TAG = "com.tormelin.zone.adapter.creator.e0";
	private int imageWidth;
	private int bgColor;
	private FormChildItem lastData;

	@Override
	public View getView(Context context, IDrawablePullover holder,
			FormChildItem data, View convertView, ViewGroup parent) {
		GridHolder gridHolder = null;
		// Any view whose tag is not a ViewHolder, including a null view, is replaced by a new
		// grid. A tagged view is cast to GridHolder.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			bgColor = BitmapUtils.getResourceSize(
					R.drawable.zero_screen_rectangle_bg).height;
			imageWidth = (int) context.getResources().getDimension(
					R.dimen.zero_square_img_width);

			gridHolder = new GridHolder();

			gridHolder.gridView = new ExpandableHeightGridView(context);
			gridHolder.gridView.setExpanded(true);

			gridHolder.adapter = new SquareGridAdapter(context, holder);
			gridHolder.gridView.setAdapter(gridHolder.adapter);

			convertView = gridHolder.gridView;
			convertView.setTag(gridHolder);
		} else {
			gridHolder = (GridHolder) convertView.getTag();
		}

		bindData(gridHolder, data, holder, context);

		return convertView;
	}

	protected void bindData(GridHolder holder, FormChildItem data,
			IDrawablePullover puller, Context context) {
		// rowData is kept on each grid's adapter, so a grid that already shows this same row
		// object is not rebound.
		if (holder.adapter.rowData == data) {
			return;
		}

		lastData = data;
		holder.adapter.rowData = data;

		ArrayList children = (ArrayList) data.children;

		ProtocolData.PortalForm form = data.form;
		int topRecordCount = (int) form.recordCount;
		// The count takes form.recordCount when it is positive and the list size otherwise. The
		// column count is rowCol, or 2 when rowCol is 0: rowCol 0 gives 2 columns and rowCol 4
		// gives 4.
		int size = topRecordCount > 0 ? topRecordCount : children.size();
		int colCount = form.rowCol == 0 ? 2 : form.rowCol;

		int lastColNums = size % colCount;
		int rowCount = size / colCount;

		holder.gridView.setNumColumns(colCount);

		// The children list becomes the adapter's data, which getView reads through getItem.
		holder.adapter.setDataArray(children);
	}

	private class SquareItemHolder {
		public ImageView image;

		public ProtocolData.PortalItem_Style7 item;
	}

	/**
	 * 网格适配器
	 */
	private class SquareGridAdapter extends
			SelectableDataAdapter<ProtocolData.PortalItem_Style7> {
		protected static final int ITEM_TYPE = 21234356;
		private IDrawablePullover pullover;
		/**
		 * Set by bindData before the grid asks for tiles; getView reads itemType, clickListener
		 * and form from it.
		 */
		private FormChildItem rowData;

		public SquareGridAdapter(Context context, IDrawablePullover holder) {
			super(context);
			this.pullover = holder;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			SquareItemHolder itemHolder = null;
			// A tile is built only when convertView is null; any non-null view is assumed to carry
			// a SquareItemHolder tag.
			if (convertView == null) {
				LinearLayout layout = new LinearLayout(context);
				convertView = layout;

				ImageView image = new ImageView(context);

				// The tile background is chosen from rowData.itemType only when the tile is
				// created. A recycled tile keeps the background it was built with.
				if (rowData.itemType == AdapterType.RECTANGLE_GRID) {
					layout.setBackgroundResource(R.drawable.zero_screen_rectangle_bg);
					image.setBackgroundResource(R.drawable.zero_screen_rectangle);
				} else {
					layout.setBackgroundResource(R.drawable.zero_screen_square_bg);
					image.setBackgroundResource(R.drawable.zero_screen_square);
				}

				layout.addView(image);

				itemHolder = new SquareItemHolder();
				itemHolder.image = image;
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (SquareItemHolder) convertView.getTag();
			}

			ProtocolData.PortalItem_Style7 data = (ProtocolData.PortalItem_Style7) getItem(position);
			itemHolder.item = data;

			// 设置每张图标的状态
			pullover.pullForImageView(data.img, itemHolder.image);

			// Each tile's image is bound to the row's click listener as a widget button, with the
			// row's form and an empty label.
			StyleClickBinder.bindClickWithLabel(itemHolder.image,
					rowData.clickListener,
					NdDataConst.FormStyle.OPT_WIDGET_BUTTON, data,
					rowData.form, "");

			return convertView;
		}
	}

	public class GridHolder implements ViewHolder {
		public SquareGridAdapter adapter;
		public ExpandableHeightGridView gridView;
	}
}
