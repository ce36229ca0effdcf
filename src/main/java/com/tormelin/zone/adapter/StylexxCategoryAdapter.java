/*
 * Category list adapter in which each row shows a category name. The selected category is bold,
 * sized 16 instead of 14.5, and shows its selection view. selectMode switches every row to white
 * text and the white selection background. Otherwise text is red when selected and dark grey when
 * not, and the selection view uses the red background. setSelectMode rebinds all rows.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;

public class StylexxCategoryAdapter extends AbsRecycleViewAdapter<ProtocolData.Category, StylexxCategoryAdapter.ViewHolder> {

	private boolean selectMode;

	public StylexxCategoryAdapter(Context context) {
		super(context);
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = inflate(R.layout.item_style_xx_category);
		return new ViewHolder(itemView, this);
	}

	public static class ViewHolder extends AbsRecycleViewHolder<ProtocolData.Category> {

		TextView textView;
		View selectView;

		/**
		 * 设置选中背景
		 */
		GradientDrawable selectedBackground;
		/**
		 * 设置非选中背景
		 */
		private final GradientDrawable normalBackground;

		private StylexxCategoryAdapter adapter;

		public ViewHolder(View itemView, StylexxCategoryAdapter adapter) {
			super(itemView);

			textView = itemView.findViewById(R.id.text);
			selectView = itemView.findViewById(R.id.select_state);
			// Both backgrounds are built once per holder and reused on every bind.
			selectedBackground = DrawableFactory.createStrokedRoundRect(itemView.getContext(), Color.parseColor("#e93323"), 0, 0, AppUtils.getFrameDpInt(2.0f));
			normalBackground = DrawableFactory.createStrokedRoundRect(itemView.getContext(), Color.WHITE, 0, 0, AppUtils.getFrameDpInt(2.0f));
			this.adapter = adapter;
		}

		@Override
		public void bindData(ProtocolData.Category category, int index) {
			// Selection comes from the base adapter's selection list, compared with equals.
			boolean isSelected = adapter.isSelected(category);
			textView.setText(category.categoryName);
			textView.getPaint().setFakeBoldText(isSelected);
			textView.setTextColor(adapter.selectMode ? Color.WHITE : Color.parseColor(isSelected ? "#e93323" : "#333333"));
			ViewCompat.setBackground(selectView, adapter.selectMode ? normalBackground : selectedBackground);
			// TextView.setTextSize with a bare float takes scaled pixels.
			textView.setTextSize(isSelected ? 16 : 14.5f);
			selectView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
		}
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		notifyDataSetChanged();
	}
}
