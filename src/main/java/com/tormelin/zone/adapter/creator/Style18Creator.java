/*
 * Builds a vertical stack of head-ad rows for a style-18 portal item and reuses row views across
 * binds. getView makes or reuses a LinearLayout holder, then bindData fills it with
 * StyleHeadAdView rows from style.items, num items per row, and hides leftover rows. A single
 * AdClickListener serves every row. On a click it reads the child item from the view tag, logs an
 * analytics event for tabs 0 and 4, and passes the href to the style callback of pageData, the
 * item most recently bound by this creator.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tormelin.Analytics;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.style.view.StyleHeadAdView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class Style18Creator extends BaseItemCreator<FormChildItem> {

    public static final String logTag = "com.tormelin.zone.adapter.creator.t";
    public AdClickListener adClickListener = new AdClickListener();

    @Override
    public View getView(Context context, IDrawablePullover drawablePuller, FormChildItem item, View view, ViewGroup parent) {
        Style18Holder holder = null;

        // Only a tag that is a ViewHolder lets the view be reused; any other view, or null, gets a
        // fresh vertical container with its own holder.
        if (view != null && view.getTag() instanceof ViewHolder) {
            holder = (Style18Holder) view.getTag();
        } else {

            LinearLayout container = new LinearLayout(context);
            view = container;
            container.setOrientation(LinearLayout.VERTICAL);

            holder = new Style18Holder();
            holder.container = container;

            // pageData is shared by every holder of this creator, and bindData sets it again right
            // after.
            pageData = null;
            view.setTag(holder);
        }

        bindData(holder, item, drawablePuller, context);

        return view;
    }

    private FormChildItem pageData;

    protected void bindData(Style18Holder holder, FormChildItem item, IDrawablePullover drawablePuller, Context context) {
        // Binding the same item to the same holder is skipped, so rows are not rebuilt on every
        // getView.
        if (holder.boundItem == item) {
            return;
        } else {
            holder.boundItem = item;
            pageData = item;
        }

        ProtocolData.PortalItem_Style18 style = (ProtocolData.PortalItem_Style18) item.children.get(0);

        LinearLayout container = holder.container;
        int childCount = container.getChildCount();

        int rowCount = style.num;
        // At most two rows of data are used: dataCount is the item count capped at num times two.
        int dataCount = style.items.size() < (rowCount * 2) ? style.items.size() : (rowCount * 2);
        // Counts rows from full rows only. With num 2 and 5 items: dataCount 4, 4 / 2 * 2 = 4, (4
        // - 1) / 2 + 1 = 2 rows. With 3 items: (2 - 1) / 2 + 1 = 1 row. With 1 item, (0 - 1) / 2
        // truncates to 0, so one row is still shown.
        int showRowCount = (dataCount / rowCount * rowCount - 1) / rowCount + 1;
        ArrayList<ProtocolData.PortalItem_Style18_Child> datas = style.items;

        for (int pos = 0; pos < showRowCount; pos++) {
            View itemView = null;
            StyleHeadAdView itemHolder = null;
            // A row is created only when the container has no child at this index; an existing row
            // is made visible again because an earlier bind may have hidden it.
            if (container.getChildAt(pos) == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.style_head_ad_view, null);
                itemHolder = (StyleHeadAdView) itemView;
                container.addView(itemView);
            } else {
                itemHolder = (StyleHeadAdView) container.getChildAt(pos);
                itemHolder.setVisibility(View.VISIBLE);
            }

            itemHolder.setDrawablePullover(drawablePuller);
            itemHolder.setColNum(style.num); // 每行个数
            // Each row receives the whole list and its start offset, so row pos starts at item pos
            // * num.
            itemHolder.setData(datas, pos * rowCount); // 数据
            itemHolder.setOnItemClickListener(adClickListener, style, pos * rowCount);
        }

        // Rows beyond showRowCount that remain from an earlier, larger bind are hidden rather than
        // removed, so later binds can reuse them.
        for (int pos = showRowCount; pos < childCount; pos++) {
            container.getChildAt(pos).setVisibility(View.GONE);
        }

        return;
    }

    public class Style18Holder implements ViewHolder {
        public LinearLayout container;
        public FormChildItem boundItem;
    }

    public class AdClickListener implements View.OnClickListener {
        private static final int throttleKey = 19890928;

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // When the frame check for this key and 1000 returns false, the click is only tracked
            // and otherwise ignored.
            if(!AppUtils.isFrameEnabled(throttleKey, 1000)) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            // The tag is expected to hold the child item set by the row view; with no tag the
            // click is only tracked.
            ProtocolData.PortalItem_Style18_Child item = (ProtocolData.PortalItem_Style18_Child) v.getTag();
            if (item == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            Context context = v.getContext();
            // Inside BookStoreActivity only, tabs 0 and 4 log separate event ids for the left
            // (iv_img1) and right (iv_img2) image; other tabs log nothing.
            if (context instanceof BookStoreActivity) {
                int selectedTabIndex = BookStoreActivity.selectedTabIndex;
                if (selectedTabIndex == 0) {
                    if (v.getId() == R.id.iv_img1) {
                        Analytics.logEventWithValue(context, "30014", "书城_首页_左边广告");
                    } else if(v.getId() == R.id.iv_img2) {
                        Analytics.logEventWithValue(context, "30015", "书城_首页_右边广告");
                    }
                } else if (selectedTabIndex == 4) {
                    if (v.getId() == R.id.iv_img1) {
                        Analytics.logEventWithValue(context, "30016", "书城_免费_左边广告");
                    } else if(v.getId() == R.id.iv_img2) {
                        Analytics.logEventWithValue(context, "30017", "书城_免费_右边广告");
                    }
                }
            }
            // The href goes to the callback of pageData, the last item bound by this creator,
            // which is not necessarily the row's own item.
            if (!TextUtils.isEmpty(item.href) && pageData.styleCallback != null) {
                pageData.styleCallback.onStyleClick(NdDataConst.FormStyle.WIN_AD, item.href, null, null);
            }
            // Tracking is called on each of the three exit paths of onClick.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    }
}
