/*
 * Shows cover images in a pager: createPage builds an ImageView with a CoverViewHolder stored in
 * its tag, and bindPage fetches that holder back to load the image.
 */
package com.tormelin.integral.exchange;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsPagerAdapter;

import java.util.List;

public class ExchangeCoverPageAdapter extends AbsPagerAdapter<ProtocolData.Response_3523_ImgItem> {
    @Override
    protected void bindPage(View page, List<ProtocolData.Response_3523_ImgItem> list, int position) {
        CoverViewHolder holder = (CoverViewHolder) page.getTag();
        // The position is not passed on; bind receives the whole list.
        holder.bind(list);
    }

    @Override
    protected View createPage(Context context) {
        ImageView view = new ImageView(context);
        CoverViewHolder holder = new CoverViewHolder(view);
        view.setTag(holder);
        return view;
    }

    public static class CoverViewHolder {
        public ImageView imageView;
        public CoverViewHolder(View view) {
            imageView = (ImageView) view;
            // FIT_XY stretches the image to fill the view without keeping its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        public void bind(List<ProtocolData.Response_3523_ImgItem> items) {
            // Only the first item's image is loaded, so every page shows it; an empty list makes
            // get(0) throw.
            DrawablePulloverHolder.getPuller().pullForImageView(items.get(0).response_3523_Img, imageView);
        }
    }
}
