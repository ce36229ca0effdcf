/*
 * Binds a header showing the current form's caption and, when the form has a switch icon, an image
 * that cycles to the next form. The creator itself is the click listener for every switch image,
 * and it finds the clicked item through the view's tag. A click advances that item's form index,
 * reports analytics and asks the item listener to regroup, so the next bind shows the new current
 * form.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.StyleItem;
import com.tormelin.zone.style.StyleHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TopBarSpecCreator extends
		LayoutItemCreator<TopBarSpecCreator.Holder, StyleItem> implements View.OnClickListener {

	/**
	 * Last item bound by this creator. onClick calls this field's listener to regroup, not the
	 * listener of the tagged item.
	 */
	private StyleItem styleItem;

	public TopBarSpecCreator() {
		super(R.layout.style_panel_top_bar_spec);
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {

		// The tag set in bindData gives the item whose switch image was clicked.
		StyleItem styleItem = (StyleItem) v.getTag();
		StyleHelper.StyleFormSource formSource = styleItem.style;
		ProtocolData.PortalForm f = formSource.getFormAt(formSource.currentIndex);
		// The click position is 30020000 plus the current form's sub-group index. For example,
		// index 3 gives 30020003, and no form gives 30020000.
		AnalyticsReporter.reportClickPositionTime((f == null ? 0 : f.subGroupIndex) + 30020000);
		// The index is advanced before the report below, but that report reads form 0 and so does
		// not depend on the new index.
		formSource.advanceIndex();
		try {
			ProtocolData.PortalForm pFormAt = formSource.getFormAt(0);
			String caption = pFormAt.caption;
			Context context = v.getContext();if (caption != null) {
				// The event is picked by the first form's type, with the first matching check
				// winning. A null caption or an unmatched type reports nothing.
				if (AnalyticsHelper.isRxbForm(pFormAt)) {
					AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-101", "书城-排行-热销-切换");
				} else if (AnalyticsHelper.isRqbForm(pFormAt)) {
					AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-201", "书城-排行-人气-切换");
				} else if (AnalyticsHelper.isDsbForm(pFormAt)) {
					AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-301", "书城-排行-打赏-切换");
				} else if (AnalyticsHelper.isYpbForm(pFormAt)) {
					AnalyticsHelper.reportUmengEventWithLabel(context, "SC-PH-401", "书城-排行-月票-切换");
				}else if(AnalyticsHelper.isAdForm(pFormAt)){
					AnalyticsHelper.reportUmengEventWithLabel(context, "SC-SY-AD-001", "书城-首页-爱读-切换");
				}
			}

		} catch (Throwable e) {
			// Failures in reporting are only logged, so the regroup below still runs.
			Logger.d(e);
		}
		this.styleItem.itemListener.group();
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected Holder createHolder(Context context, View convertView) {

		Holder holder = new Holder();
		holder.caption = (TextView) convertView.findViewById(R.id.caption);
		holder.switchImage = (ImageView) convertView
				.findViewById(R.id.switchImage);
		holder.root = convertView;
		styleItem = null;
		return holder;
	}

	@Override
	protected void bindData(Holder holder, StyleItem sItem,
			IDrawablePullover imagePuller, Context context) {
		// Unlike the other header, this one binds every time with no skip for an unchanged item.
		styleItem = sItem;

		StyleHelper.StyleFormSource formSource = styleItem.style;
		ProtocolData.PortalForm itemAt = formSource.getFormAt(formSource.currentIndex);

		holder.caption.setText(itemAt.caption);

		boolean canSwitch = !TextUtils.isEmpty(itemAt.switchIcon);
		holder.switchImage.setVisibility(canSwitch ? View.VISIBLE : View.GONE);
		if (canSwitch) {
			imagePuller.pullForImageView(itemAt.switchIcon, holder.switchImage);
			// The listener and tag are set only for forms with a switch icon. Hidden images keep
			// whatever they held, but cannot be clicked.
			holder.switchImage.setOnClickListener(this);
			holder.switchImage.setTag(styleItem);
		}
	}

	public static class Holder implements ViewHolder {

		public TextView caption;
		public ImageView switchImage;// 切换按钮
		public View root;
	}
}
