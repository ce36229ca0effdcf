/*
 * Shows a list of promotional banner images. Each row inflates one layout, rounds the image
 * corners, and hands the banner's image URL to the shared image puller. The base ViewHolderAdapter
 * decides when rows are created and bound.
 */
package com.tormelin.sign;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class BannerAdapter extends ViewHolderAdapter<ProtocolData.Banner, BannerAdapter.BannerViewHolder> {

    public BannerAdapter(Context context) {
        super(context);
    }

    @Override
    protected BannerViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent; only the image view is looked up from it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_sign_banner, null);
        return new BannerViewHolder(view);
    }

    public static class BannerViewHolder extends ViewHolder<ProtocolData.Banner> {
        RoundedImageView cover;

        public BannerViewHolder(View convertView) {
            super(convertView);
            cover = (RoundedImageView) convertView.findViewById(R.id.image);
            // The corner radius is fixed once per holder, so every later bind reuses the same
            // rounded view.
            cover.setCornerRadius(AppUtils.getFrameDpInt(6.0F));
        }

        @Override
        protected void bindData(ProtocolData.Banner data) {
            // The puller loads the image asynchronously into the reused view, so a recycled row
            // gets the newly bound banner's URL each time.
            DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl, cover);
        }
    }
}
