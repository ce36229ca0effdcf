/*
 * Adapter for the item's detail images. Each row is a FrameLayout wrapping one ImageView, which
 * its holder finds as child 0 and fills from the row's image URL via the shared drawable puller.
 */
package com.tormelin.integral.exchange;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class ExchangeImageAdapter extends ViewHolderAdapter<ProtocolData.Response_3523_ImgItem, ExchangeImageAdapter.ImageViewHolder> {
    public ExchangeImageAdapter(Context context) {
        super(context);
    }

    @Override
    protected ImageViewHolder createViewHolder(ViewGroup root, int type) {
        FrameLayout view = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        // Image height equals screen width, and FIT_XY stretches each picture to fill that
        // full-width box, ignoring its aspect ratio.
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, root.getContext().getResources().getDisplayMetrics().widthPixels));
        view.addView(imageView);

        ImageViewHolder holder = new ImageViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    public class ImageViewHolder extends ViewHolder<ProtocolData.Response_3523_ImgItem> {
            public ImageView imageView;
        public ImageViewHolder(ViewGroup root) {
            super(root);
            // Relies on createViewHolder adding the ImageView as the first and only child.
            imageView = (ImageView) root.getChildAt(0);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        @Override
        protected void bindData(ProtocolData.Response_3523_ImgItem item) {
            DrawablePulloverHolder.getPuller().pullForImageView(item.response_3523_Img,imageView);
        }
    }
}
