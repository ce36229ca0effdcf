/*
 * Binds a list of purchase records to rows that show the item name, the price highlighted in red,
 * the payment time after a label, and a look-up link that appears only when the record has an
 * action URL. Clicking that link opens a local ".umd" file named after the book if it exists on
 * storage; otherwise it hands the record's action URL to MetaDetail.metaAction. setDataArray
 * creates the backing list, so it must run before addDataArray can append anything.
 */
package com.tormelin.zone.personal.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.personal.MetaDetail;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PaymentHistoryAdapter extends SuperAdapter {
	
	/**
	 * Stays null until setDataArray runs, and while it is null getCount reports 0 rows.
	 */
	private List<ProtocolData.BuyItem> entryList;
	private Activity activity;
	
	public PaymentHistoryAdapter(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Appends only when setDataArray has already created the list; before that the passed items
	 * are dropped, yet the list is still told to refresh.
	 */
	public void addDataArray(List<ProtocolData.BuyItem> dataArrary) {
		if (this.entryList != null && dataArrary != null)
			this.entryList.addAll(dataArrary);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return entryList != null ? entryList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return entryList != null ? entryList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused only when its tag is a PaymentViewHolder; a null view or any
		// other tag leads to a fresh inflate.
		PaymentViewHolder holder = null;
		if (convertView != null) {
			Object object = convertView.getTag();
			if ((object != null) && (object instanceof PaymentViewHolder))
				holder = (PaymentViewHolder) object;
		}

		if (holder == null) {
			convertView = View.inflate(activity, R.layout.meta_payment_chapter, null);
			convertView.setBackgroundResource(R.drawable.list_selector);
			holder = new PaymentViewHolder();
			convertView.setTag(holder);

			holder.direction = (TextView) convertView.findViewById(R.id.direction);
			holder.cost = (TextView) convertView.findViewById(R.id.cost);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.look_up = (TextView) convertView.findViewById(R.id.look_up);
		}

		// Position and parent are rewritten on every bind because a recycled holder may now stand
		// for a different row.
		holder.position = position;
		holder.absListView = (AbsListView) parent;
		ProtocolData.BuyItem entry = entryList.get(position);
		// A null entry skips binding, so a recycled row keeps whatever texts it showed before.
		if (entry != null) {
			holder.entry = entry;
			holder.direction.setText(entry.subName);
			holder.cost.setText(ViewHelper.getHighlightedText(convertView.getContext(), entry.orderPrice, ResourceUtil.getColor(R.color.common_red)));
			holder.time.setText(activity.getString(R.string.payment_time) + " " + AppUtils.formatRelativeDate(entry.payTime));
			// GONE, not INVISIBLE, so a record with a null or empty action URL leaves no blank
			// space where the link would be.
			holder.look_up.setVisibility(!TextUtils.isEmpty(entry.actionUrl) ? View.VISIBLE : View.GONE);
		}

		// One listener serves every row; the holder stored in the link's tag is how the click
		// finds this row's entry.
		holder.look_up.setOnClickListener(onClickListener);
		holder.look_up.setTag(holder);

		return convertView;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			Object object = v.getTag();
			if ((object != null) && (object instanceof PaymentViewHolder)) {
				PaymentViewHolder holder = (PaymentViewHolder) object;
				if (holder != null && holder.entry != null) {
					// The path is sdcardRoot, then a separator, then rootDirSeparated, then
					// bookName plus ".umd"; for bookName "A" it ends in "A.umd".
					final String filename = AppConfig.rootDirSeparated + holder.entry.bookName + ".umd";
					final String cacheDirPath =  StorageUtils.sdcardRoot + File.separator;
					File file = new File(cacheDirPath + filename);
					if(file.exists()){
						FileBrowserHelper.create(activity).openFile(file);
					} else{
						MetaDetail.metaAction(activity, holder.entry.actionUrl, true);
					}
				}
			}
			// Reported for every click, including clicks whose tag is not a holder.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};
	
	public static class PaymentViewHolder extends ViewHolder {
		public TextView direction, cost, time, look_up;
		public ProtocolData.BuyItem entry;
	}

	/**
	 * A new list is made each time, so later changes to the caller's list don't reach the adapter;
	 * a null argument leaves an empty list of 0 rows.
	 */
	public void setDataArray(List<ProtocolData.BuyItem> dataArray) {
		this.entryList = new ArrayList<ProtocolData.BuyItem>();
		this.entryList.clear();
		if (dataArray != null)
			this.entryList.addAll(dataArray);
		notifyDataSetChanged();
	}
}
