/*
 * Shows the first style-44 child of an item as a tappable text link whose colours depend on its
 * tag style, and hands the click to StyleClickBinder.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;

import java.util.List;

/**
 * @value 文字点击跳转到某个页面类型
 */
public class LinkUrlCreator extends
        LayoutItemCreator<LinkUrlCreator.LinkHolder, FormChildItem> {

    private static final String TAG = "LinkUrlItemCreator";

    public LinkUrlCreator() {
        super(R.layout.item_form_link_url);
    }

    @Override
    protected LinkHolder createHolder(Context context, View rootView) {
        LinkHolder holder = new LinkHolder();
        holder.messageView = (TextView) rootView.findViewById(R.id.message);
        return holder;
    }

    @Override
    protected void bindData(LinkHolder holder, FormChildItem data,
                             IDrawablePullover puller, Context context) {
        if (data instanceof FormChildItem) {
            List children = data.children;
            // An item without children leaves the recycled view as it was.
            if (children == null || children.size() <= 0)
                return;

            ProtocolData.PortalItem_Style44 itemData = (ProtocolData.PortalItem_Style44) data.children
                    .get(0);

            if (itemData != null) {
                String trackPosition = NdAction.getTrackPositionOf(itemData.tagLink);
                // The track position tag is cleared when the link yields none, so a recycled view
                // does not keep the previous link's value.
                if (!TextUtils.isEmpty(trackPosition)) {
                    holder.messageView.setTag(R.id.style_click_track_position, trackPosition);
                } else {
                    holder.messageView.setTag(R.id.style_click_track_position, null);
                }
            }
            holder.messageView.setText(itemData.tagName);
            if (itemData.tagStyle == 1) {//1白色文字带背景，其他为蓝色文字
                holder.messageView.setTextColor(Color.WHITE);
                holder.messageView.setBackgroundResource(R.drawable.btn_comment);
            } else {
                holder.messageView.setTextColor(ResourceUtil.getColorStateList(R.color.uniform_color_blue_selector));
                // Resource id 0 removes the background that style 1 may have set earlier on this
                // recycled view.
                holder.messageView.setBackgroundResource(0);
            }

            StyleClickBinder.bindItemClick(holder.messageView, data, itemData);
        }
    }

    public static class LinkHolder implements ViewHolder {
        public TextView messageView;
    }
}
