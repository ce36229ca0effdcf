/*
 * Lays out a form's children as a grid of action cells, row by row, with each cell built as a
 * MockTabRprcoFormView wired to the bound item's style callback and click listener. getView
 * records the item and drawable provider, computes the row count from the form's item count and
 * column count, and buildRows creates a fresh vertical container every time. Only DETAIL_RPRCO
 * Style7 children get real cells; every other slot gets an invisible placeholder so that the
 * columns stay aligned. The built view is kept, so binding the same item again with that same view
 * returns it unchanged.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.adapter.creator.widget.MockTabRprcoFormView;

import java.util.ArrayList;

public class RprcoRowCreator extends BaseItemCreator<FormChildItem> {
	
	public static final String TAG = "com.tormelin.zone.adapter.creator.b0";
	
	private static final boolean DEBUG = false;

	/**
	 * Fixed width of the gap placed before the second cell of a two-column row.
	 */
	private static final int ICON_WIDTH_DP = 22;
	
	/**
	 * Item being built; createRprcoView reads its styleCallback and buildRows its clickListener
	 * and form, so getView sets it before building.
	 */
	private FormChildItem currentItem;
	
	private IDrawablePullover pullover;
	
	/**
	 * View built for currentItem, compared with convertView in getView.
	 */
	private View currentView;

	private LayoutParams createRprcoParams(Context context, ProtocolData.PortalItem_Style7 item) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		double padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, displayMetrics);
		params.height = (int) (padding + 0.5d);

		if (item.href.contains("ndaction:talk")
				|| item.href.contains("actionid=30002")
				|| item.href.contains("actionid=30003")
				|| item.href.contains("actionid=30004")) {
			padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, displayMetrics);
			params.width = (int) (padding + 0.5);
		} else {
			padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, displayMetrics);
			params.width = (int) (padding + 0.5d);
		}

		return params;
	}
	
	/**
	 * Creates one cell, wiring the bound item's style callback and the current drawable provider
	 * before setData.
	 */
	private View createRprcoView(Context context, ProtocolData.PortalItem_Style7 data, Bundle mapBundle) {
		MockTabRprcoFormView rprcoView = new MockTabRprcoFormView(context);
		
		rprcoView.setOnStyleClickListener(currentItem.styleCallback);
		rprcoView.setDrawablePullover(pullover);
		rprcoView.setData(data, mapBundle);
		
		return rprcoView;
	}
	
	/**
	 * Returns null for null or empty data. Both the vertical padding and the gaps between rows are
	 * 15 dp.
	 */
	private View buildRows(Context context, Bundle mapBundle, ArrayList<ProtocolData.PortalItem_BaseStyle> data, int count, int rows, int col) {
		if (data == null || data.isEmpty()) {
			return null;
		}

		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		double padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, displayMetrics);
		final int hPadding = (int) (padding + 0.5d);

		final LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setPadding(0, hPadding, 0, hPadding);

		final int len = data.size();
		final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		final LinearLayout.LayoutParams separateParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		separateParams.height = hPadding;
		
		final LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		final LinearLayout.LayoutParams itemParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams2.weight = 4;
		final LinearLayout.LayoutParams itemParams3 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemParams3.weight = 5;
		
		final LinearLayout.LayoutParams separateParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_WIDTH_DP, displayMetrics);
		separateParams2.width = (int) (padding + 0.5d);
		
		for (int i = 0; i < rows; i++) {
			LinearLayout rowContainer = new LinearLayout(context);
			rowContainer.setOrientation(LinearLayout.HORIZONTAL);
			rowContainer.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout itemContainer;

			View v;
			int index;
			for (int j = 0; j < col; j++) {
				itemContainer = new LinearLayout(context);
				// Each column is preceded by an empty spacer: weight 5 before the first, then 22
				// dp in two-column rows or weight 4 otherwise, and a weight 5 spacer closes the
				// row; col 3 gives [5][cell][4][cell][4][cell][5], with the cells themselves
				// wrap_content.
				rowContainer.addView(itemContainer, j == 0 ?itemParams3 : col == 2?separateParams2:itemParams2);
				
				v = null;
				// Row-major index: with col 3, row 1 column 2 reads child 5.
				index = i * col + j;
				if (index < len) {
					ProtocolData.PortalItem_BaseStyle item = data.get(index);
					if (item != null && item instanceof ProtocolData.PortalItem_Style7) {
						ProtocolData.PortalItem_Style7 rprco = (ProtocolData.PortalItem_Style7) item;
						if (rprco.mockType == NdDataConst.MockType.DETAIL_RPRCO.value) {
							v = createRprcoView(context, rprco, mapBundle);
							if (v != null) {
								StyleClickBinder.bindClick(v,
										currentItem.clickListener,
										NdDataConst.FormStyle.OPT_WIDGET_BUTTON,
										rprco, currentItem.form);
							}
						}
					}
				}

				// Invisible placeholder keeps the column layout when there is no item
				if (v == null) {
					ProtocolData.PortalItem_Style7 style = ProtocolData.getInstance().new PortalItem_Style7();
					style.mockType = NdDataConst.MockType.DETAIL_RPRCO.value;
					v = createRprcoView(context, style, null);
					// INVISIBLE, unlike GONE, keeps the placeholder's size in the row.
					v.setVisibility(View.INVISIBLE);
				}

				rowContainer.addView(v, itemParams);
				if (j == col - 1) {
					rowContainer.addView(new LinearLayout(context), itemParams3);
				}
			}
			container.addView(rowContainer, rowParams);
			// Gaps are added only between rows, never after the last one.
			if (i != rows - 1) {
				container.addView(new LinearLayout(context), separateParams);
			}
		}

		return container;
	}

	@Override
	public View getView(Context context, IDrawablePullover dpProvider, FormChildItem item,
			View convertView, ViewGroup parent) {
		
		// A rebuild is skipped only when the same item is bound and the view built for it is passed back.
		if(currentItem == item && convertView != null && convertView == currentView)
			return convertView;
		
		currentItem = item;
		pullover = dpProvider;
		
		int count = item.form.dataItemList.size();
		int col = item.form.rowCol;
		// Rows round up: 7 items in 3 columns give 3 rows, the last holding one cell and two
		// placeholders.
		int rows = count % col == 0 ? count / col : count / col + 1;
		// The row count comes from form.dataItemList while the cells are read from item.children,
		// and no map bundle is passed.
		convertView = buildRows(context, null, (ArrayList) item.children, count, rows, col);
		currentView = convertView;
		
		return convertView;
	}

}
