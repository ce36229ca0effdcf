/*
 * Shows two rows of selectable filter options for a form item and loads the sub-form that matches
 * the chosen pair. bindData fills both option grids from the item's first child and sets their tap
 * listeners, each of which calls loadSubForm with one new index and the other index kept as it is.
 * loadSubForm fills the item's action template with the chosen option values and the cID, requests
 * it through the data source of the item bound last, and on success caches the first returned form
 * in subForms and notifies the item listener. bindData must run before loadSubForm, since the
 * request uses currentItem.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.SelectableDataAdapter;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.style.view.ExpandableHeightGridView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class Style50Creator extends LayoutItemCreator<Style50Creator.Style50Holder, FormChildItem>{

	public Style50Creator() {
		super(R.layout.item_form_style_50);
	}
	
	private FormChildItem currentItem;
	
	/**
	 * Option grid adapter that marks the entry at selectedIndex as selected; setSelectedIndex
	 * redraws the grid.
	 */
	private class ChildGridAdapter extends SelectableDataAdapter<ProtocolData.PortalItem_Style50_Child> {
		private int selectedIndex = 0;

		/**
		 * 构造函数
		 * 
		 * @param context
		 */
		public ChildGridAdapter(Context context) {
			super(context);
		}
		
		public void setSelectedIndex(int index) {
			selectedIndex = index;
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// 获取view
			ChildViewHolder viewHolder = null;
			if (convertView != null) {
				viewHolder = (ChildViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.uniform_form_head_gridview_item, null);

				viewHolder = new ChildViewHolder(convertView);

				convertView.setTag(viewHolder);
			}

			// 绑定数据
			ProtocolData.PortalItem_Style50_Child style50ChildData = (ProtocolData.PortalItem_Style50_Child) getItem(position);
			viewHolder.bind(style50ChildData, position, selectedIndex);

			return convertView;
		}
		
		private class ChildViewHolder implements ViewHolder {
			TextView textView;
			
			public ChildViewHolder(View view) {
				textView = (TextView) view.findViewById(R.id.text);
			}

			public void bind(ProtocolData.PortalItem_Style50_Child item, int position, int selectedIndex) {
				// The selected state drives the highlight, and a null name is shown as empty text.
				textView.setSelected(selectedIndex == position);
				textView.setText(item.name == null ? "" : item.name);
			}
		}
	}
	
	/**
	 * With no second option list, the first column's index picks the cached sub-form; otherwise
	 * the second column's index does, so sub-forms are cached per second-column option.
	 */
	private int getSelectedIndex(ProtocolData.PortalItem_Style50 item){
		int index = -1;
		if(item.selectCol2 == null || item.selectCol2.size() == 0){
			index = item.col1Index;
		}else {
			index = item.col2Index;
		}
		return index;
	}
	
	/**
	 * Gives the size of subForms: with 3 first-column and 4 second-column options it is 4, and
	 * with no second column it is 3.
	 */
	private int getSelectedCount(ProtocolData.PortalItem_Style50 item){
		int count = 0;
		if(item.selectCol2 == null || item.selectCol2.size() == 0){
			count = item.selectCol1.size();
		}else {
			count = item.selectCol2.size();
		}
		return count;
	}
	
	/**
	 * Uses currentItem, the item bound last, for its loading view and data source, not the holder
	 * the tap came from.
	 */
	private void loadSubForm(final int index1, final int index2, final ProtocolData.PortalItem_Style50 item){
		// An index past its list falls back to 0: index1 5 with 3 options becomes 0. When
		// selectCol2 is null, index2 is kept as it is.
		final int col1Index = index1 < item.selectCol1.size() ? index1 : 0;
		final int col2Index = item.selectCol2 == null || index2 < item.selectCol2.size() ? index2 : 0;

		final FormChildItem formItem = currentItem;
		formItem.styleLayout.showLoading();
		// 拼装动作Url
		final String code1 = item.selectCol1 == null || item.selectCol1.size() <= col1Index ? 
				"" : item.selectCol1.get(col1Index).value;
		final String code2 = item.selectCol2 == null || item.selectCol2.size() <= col2Index ? 
				"" : item.selectCol2.get(col2Index).value;
		final String templateId = item == null ? "" : String.valueOf(item.cID);

		// The ":rank", ":full" and ":cid" placeholders in the action are replaced by the two
		// option values and the cID; nothing is requested if the result does not parse.
		NdAction.ActionData actionData = NdAction.ActionData.parse(item.action.replace(":rank", code1)
				.replace(":full",code2).replace(":cid",templateId));

		if (actionData != null) {
			String url = actionData.getUrl();

			formItem.dataSource.pullData(DataSourceType.ACT, 0, UrlUtils.signUrlShort(url), ProtocolData.Response_8001.class, null, null, new DataListener<ProtocolData.Response_8001>() {

				@Override
				public void onPulled(int requestType, ProtocolData.Response_8001 result,
						DataResult dataResult) {
					// The list view comes back for every response, successful or not.
					formItem.styleLayout.showListView();

					// subForms is created on first use, sized by getSelectedCount.
					if (item.subForms == null) {
						item.subForms = new ProtocolData.PortalForm[Style50Creator.this.getSelectedCount(item)];
					}
					
					if (result.resultState == 10000) {
						if (item.subForms == null) {
							item.subForms = new ProtocolData.PortalForm[Style50Creator.this.getSelectedCount(item)];
						}
						
						// The chosen indices are stored only on success, so a failed request
						// leaves the previous selection and cached form in place.
						item.col1Index = col1Index;
						item.col2Index = col2Index;
						item.subForms[Style50Creator.this.getSelectedIndex(item)] = 
																result.formList.get(0);
						// Tells the item listener that the cached sub-form has changed.
						formItem.itemListener.group();

					} else {
						// 显示错误信息
						ToastHelper.showLongText(result.errMsg);
					}
				}

				@Override
				public void onError(int requestType, int errorCode,
						DataResult dataResult) {
					formItem.styleLayout.showListView();
					// The error toast shows the service error text followed by the error code.
					ToastHelper.showLongText(ResourceUtil.getString(R.string.service_err) + errorCode);
				}

				@Override
				public void onException(int requestType, int errorCode,
						DataResult dataResult, Throwable t) {
					// Exceptions are passed on to DataListenerHelper instead of being handled
					// here.
					DataListenerHelper.notifyException(this, requestType, errorCode, dataResult, t);
				}

			}, false);
		}
	}

	@Override
	protected Style50Holder createHolder(Context context, View contentView) {
		Style50Holder holder = new Style50Holder();
		// Each condition grid gets its own adapter and is expanded and made touchable.
		holder.condition1Adapter = new ChildGridAdapter(context);
		holder.condition1Grid = (ExpandableHeightGridView) contentView.findViewById(R.id.human_condition1);
		holder.condition1Grid.setExpanded(true);
		holder.condition1Grid.setTouchable(true);
		holder.condition1Grid.setAdapter(holder.condition1Adapter);
		holder.condition2Adapter = new ChildGridAdapter(context);
		holder.condition2Grid = (ExpandableHeightGridView) contentView.findViewById(R.id.human_condition2);
		holder.condition2Grid.setExpanded(true);
		holder.condition2Grid.setTouchable(true);
		holder.condition2Grid.setAdapter(holder.condition2Adapter);
		
		// Cleared when a new holder is created; its first bind always runs, even for the item bound before.
		currentItem = null;
		return holder;
	}

	@Override
	protected void bindData(Style50Holder holder, FormChildItem data,
			IDrawablePullover pullover, Context context) {
		// Rebinding the same item instance into the same holder is skipped, which keeps the
		// listeners and selection already set.
		if(holder.boundItem != data){
			holder.boundItem = data;
			currentItem = data;
			// The first child carries the option lists, the selected indices and the cached
			// sub-forms.
			final ProtocolData.PortalItem_Style50 portalItem = (ProtocolData.PortalItem_Style50)data.children.get(0);
			holder.condition1Adapter.setDataArray(portalItem.selectCol1);
			holder.condition1Adapter.setSelectedIndex(portalItem.col1Index);
			holder.condition2Adapter.setDataArray(portalItem.selectCol2);
			holder.condition2Adapter.setSelectedIndex(portalItem.col2Index);

			
			// A tap in the first grid keeps the current second-column index, and a tap in the
			// second grid keeps the first-column index.
			holder.condition1Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SensorsDataInstrumented
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Style50Creator.this.loadSubForm(position, portalItem.col2Index, portalItem);
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				}
			});
			holder.condition2Grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@SensorsDataInstrumented
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Style50Creator.this.loadSubForm(portalItem.col1Index, position, portalItem);
					SensorsDataAutoTrackHelper.trackListView(parent, view, position);
				}
			});

			// When sub-forms are already cached, no initial request is made; otherwise the form
			// for the stored indices is loaded once.
			if(portalItem.subForms != null){
				return;
			}
			loadSubForm(portalItem.col1Index, portalItem.col2Index, portalItem);

		}
		
	}
	
	/**
	 * Holds both option grids and their adapters; boundItem lets bindData skip the same item.
	 */
	public static class Style50Holder implements ViewHolder {
		public ExpandableHeightGridView condition1Grid;
		public ExpandableHeightGridView condition2Grid;
		public ChildGridAdapter condition1Adapter;
		public ChildGridAdapter condition2Adapter;
		private FormChildItem boundItem;
	}

}
