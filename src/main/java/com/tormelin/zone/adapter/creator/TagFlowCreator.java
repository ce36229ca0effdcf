/*
 * Shows the tag list of the first style-66 child as coloured chips in a flow layout. Each holder
 * owns one TagAdapter, attached to its TagFlowLayout in createHolder, so bindData only swaps the
 * adapter's data. The adapter builds a new TextView for each tag and colours its background layer
 * and text from the tag's colour strings. The shared tagClickListener runs the tag link through
 * the hosting BaseActivity.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import com.tormelin.AnalyticsHelper;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.creator.widget.FlowLayout;
import com.tormelin.zone.adapter.creator.widget.TagFlowLayout;

import java.util.ArrayList;

public class TagFlowCreator extends LayoutItemCreator<TagFlowCreator.TagHolder, FormChildItem> {

    public TagFlowCreator() {
        super(R.layout.style66_item_layout);
    }

    @Override
    protected TagHolder createHolder(Context context, View rootView) {
        TagHolder holder = new TagHolder();

        holder.tagLayout = (TagFlowLayout) rootView.findViewById(R.id.tags);
        // Both gaps are 9 scaled through getFrameDpInt.
        float horizontalSpacing = AppUtils.getFrameDpInt(9);
        holder.tagLayout.setHorizontalSpacing((int) horizontalSpacing);
        float verticalSpacing = AppUtils.getFrameDpInt(9);
        holder.tagLayout.setVerticalSpacing((int) verticalSpacing);
        TagAdapter adapter = new TagAdapter();
        holder.tagLayout.setAdapter(adapter);
        holder.tagAdapter = adapter;
        holder.tagLayout.setOnTagClickListener(tagClickListener);
        return holder;
    }

    @Override
    protected void bindData(TagHolder holder, FormChildItem data, IDrawablePullover puller, Context context) {
        ProtocolData.PortalItem_Style66 style = null;
        try {
            if (data instanceof FormChildItem) {
                // Bad or empty children are logged, and the chips keep their previous data.
                style = (ProtocolData.PortalItem_Style66) ((ArrayList) data.children).get(0);
            }
        } catch (Throwable e) {
            Logger.d(e);
        }
        if (style == null) return;
        holder.tagAdapter.setData(style.list);
    }

    public TagFlowLayout.OnTagClickListener<ProtocolData.Style66Item> tagClickListener = new TagFlowLayout.OnTagClickListener<ProtocolData.Style66Item>() {
        @Override
        public boolean onTagClick(View view, int position, ProtocolData.Style66Item element, FlowLayout parent) {
            // The analytics event is sent before the checks, so it fires even for tags with no
            // link.
            AnalyticsHelper.reportUmengEventWithLabel(view.getContext(), "", "书籍详情-有声公告");
            // Returns true only when the link was handed to a BaseActivity; a null tag, an empty
            // link or another context returns false.
            if (element == null || StringUtil.isEmpty(element.tagLink)) return false;
            Context context = view.getContext();
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).executeNdAction(element.tagLink);
                return true;
            }
            return false;
        }
    };

    public static class TagHolder implements ViewHolder {
        public TagFlowLayout tagLayout;
        public TagAdapter tagAdapter;
    }

    private static class TagAdapter extends com.tormelin.zone.adapter.creator.widget.TagAdapter<ProtocolData.Style66Item> {

        public TagAdapter() {
        }

        @Override
        public View getView(FlowLayout parent, int position, ProtocolData.Style66Item element) {
            TextView tv = new TextView(parent.getContext());
            tv.setText(element.tagName);
            tv.setBackgroundResource(R.drawable.bg_form_item_66_tag_selector);
            // The selector background is cast to a layer list with a bg_tag layer, and only a
            // GradientDrawable in that layer is recoloured.
            Drawable drawable = ((LayerDrawable) tv.getBackground()).findDrawableByLayerId(R.id.bg_tag);
            if (drawable instanceof GradientDrawable) {
                GradientDrawable gd = (GradientDrawable) drawable;
                int tagColor;
                try {
                    // Integer.decode accepts forms such as "#336699" or "0x336699"; a null,
                    // malformed or out-of-int-range value such as "0xff336699" throws, and the
                    // fixed fallback is used.
                    tagColor = Integer.decode(element.tagColor);
                } catch (Throwable throwable) {
                    tagColor = 0xff0000ff;
                }
                // Forcing the top byte on makes the colour opaque: 0x336699 becomes 0xff336699.
                gd.setColor(tagColor | 0xff000000);
            }

            int tagTextColor;
            try {
                // Color.parseColor throws for null or unknown strings, which selects the fallback
                // constant; any alpha in the parsed value is then overridden by the OR below.
                tagTextColor = Color.parseColor(element.tagTextColor);
            } catch (Throwable throwable) {
                tagTextColor = 0xffffffff;
            }
            tv.setTextColor(tagTextColor | 0xff000000);
            // The size is in scaled pixels, the default unit of TextView.setTextSize(float).
            tv.setTextSize(11f);
            tv.setPadding(AppUtils.getFrameDpInt(11), AppUtils.getFrameDpInt(5), AppUtils.getFrameDpInt(11), AppUtils.getFrameDpInt(5));
            return tv;
        }

    }

}
