/*
 * Binds a title and a grid of up to six icon links from the first style-64 child of an item. Each
 * visible icon keeps its link in its view tag. The shared clickListener reads that tag, reports an
 * analytics event and runs the link through the hosting BaseActivity.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

/*
 * 【有声公告】2*3模板
 */
public class Style64ItemCreator extends LayoutItemCreator<Style64ItemCreator.Style64Holder, FormChildItem> {
    /**
     * Must match the six image views looked up in createHolder.
     */
    public static final int ICON_COUNT = 6;

    public static class Style64Holder implements ViewHolder {
        /**
         * style64 样式布局里的数据
         */
        public TextView title;
        /** style64 样式布局里的数据 */
        public ImageView icons[];
    }

    public Style64ItemCreator() {
        super(R.layout.style64_item_layout);
    }

    @Override
    protected Style64Holder createHolder(Context context, View rootView) {
        Style64Holder holder = new Style64Holder();
        holder.title = (TextView) rootView.findViewById(R.id.title);
        holder.icons = new ImageView[ICON_COUNT];
        holder.icons[0] = (ImageView) (rootView.findViewById(R.id.image0));
        holder.icons[1] = (ImageView) (rootView.findViewById(R.id.image1));
        holder.icons[2] = (ImageView) (rootView.findViewById(R.id.image2));
        holder.icons[3] = (ImageView) (rootView.findViewById(R.id.image3));
        holder.icons[4] = (ImageView) (rootView.findViewById(R.id.image4));
        holder.icons[5] = (ImageView) (rootView.findViewById(R.id.image5));
        return holder;
    }

    @Override
    protected void bindData(Style64Holder holder, FormChildItem data,
                            IDrawablePullover puller, Context context) {
        ProtocolData.PortalItem_Style64 style = null;
        // A children list that is not an ArrayList, is empty, or is of the wrong type is logged
        // and leaves the view as previously bound.
        try {
            if (data instanceof FormChildItem) {
                style = (ProtocolData.PortalItem_Style64) ((ArrayList) data.children).get(0);
            }
        } catch (Throwable e) {
            Logger.d(e);
        }
        if (style == null) return;
        holder.title.setText(style.title);
        // Links beyond the six slots are ignored. With 4 links, image0 to image3 get images, tags
        // and the listener and are shown, while image4 and image5 are hidden; hidden slots keep
        // whatever tag and listener they had.
        int length = holder.icons.length, count = style.jumIcons.size();
        for (int i = 0; i < length; i++) {
            if (i < count) {
                puller.pullForImageView(style.jumIcons.get(i).icon, holder.icons[i]);
                holder.icons[i].setTag(style.jumIcons.get(i).url);
                holder.icons[i].setOnClickListener(clickListener);
            }
            holder.icons[i].setVisibility((i < count) ? View.VISIBLE : View.GONE);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // The tag set in bindData carries the link.
            String url = (String) v.getTag();
            AnalyticsHelper.reportUmengEventWithLabel(v.getContext(), "", "书籍详情-有声公告");
            Context context = v.getContext();
            // Outside a BaseActivity, the tap only reports analytics and tracking.
            if (context instanceof BaseActivity)
                ((BaseActivity) context).executeNdAction(url);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
}
