/*
 * Shows VIP categories as grid banner cells through the shared ViewHolderAdapter base: each holder
 * binds up to two cover images, a title and a subtitle, then tags its root view with the category.
 * Title and subtitle are parsed as HTML, so markup in them renders as styled text rather than
 * literally.
 */
package com.tormelin.changxiang.vip;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;

import java.util.ArrayList;

public class VipCateAdapter extends ViewHolderAdapter<ProtocolData.VipCate, VipCateAdapter.VipCateViewHolder> {

    public VipCateAdapter(Context context) {
        super(context);
    }

    @Override
    protected VipCateViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new VipCateViewHolder(inflate(R.layout.grid_item_banner_layout));
    }

    public static class VipCateViewHolder extends ViewHolder<ProtocolData.VipCate> {
        View rootView;
        ImageView smallCover;
        ImageView bigCover;
        TextView title;
        TextView subTitle;

        public VipCateViewHolder(View itemView) {
            super(itemView);
            smallCover = (ImageView) itemView.findViewById(R.id.book_small);
            bigCover = (ImageView) itemView.findViewById(R.id.book_big);
            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
        }

        @Override
        protected void bindData(ProtocolData.VipCate vipCate) {
            // The list is read without a null check, so cateImg must be present, though it may be
            // empty.
            ArrayList<ProtocolData.VipCateImg> coverList = vipCate.cateImg;
            // The first image goes to the big cover and the second to the small one. With fewer
            // images, the unfilled view is reset to the default cover.
            if (coverList.size() > 0) {
                DrawablePulloverHolder.getPuller().pullForImageView(coverList.get(0).img, R.drawable.default_cover, bigCover);
            } else {
                // Setting the default explicitly matters when a holder is rebound, since otherwise
                // the image from its previous category would stay in this view.
                bigCover.setImageResource(R.drawable.default_cover);
            }
            if (coverList.size() > 1) {
                DrawablePulloverHolder.getPuller().pullForImageView(coverList.get(1).img, R.drawable.default_cover, smallCover);
            } else {
                smallCover.setImageResource(R.drawable.default_cover);
            }
            // Html.fromHtml turns tags and entities in both strings into styled text before
            // display.
            title.setText(Html.fromHtml(vipCate.title));
            subTitle.setText(Html.fromHtml(vipCate.subTitle));
            // Stores the category on the root view under the style_click_wrap_data key, replacing
            // whatever the holder carried from its last bind.
            view.setTag(R.id.style_click_wrap_data, vipCate);
        }
    }

}
