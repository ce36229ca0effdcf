/*
 * Binds book items from a favourites response to card rows showing a cover, name, introduction,
 * star text and category name, using the holder pattern of ViewHolderAdapter. Each row is inflated
 * from one layout, and its child views are looked up once when the holder is made.
 */
package com.tormelin.favorite.ndview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class FootMarkAdapter extends ViewHolderAdapter<ProtocolData.Response_130_BookItem, FootMarkAdapter.FootMarkViewHolder> {

    public FootMarkAdapter(Context context) {
        super(context);
    }

    @Override
    protected FootMarkViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new FootMarkViewHolder(inflateView(R.layout.foot_mark_item_layout));
    }

    public class FootMarkViewHolder extends ViewHolder<ProtocolData.Response_130_BookItem> {
        private TextView subTitleView;
        private TextView nameView;
        private RoundedImageView coverView;
        private TextView starView;
        private TextView capacityView;

        public FootMarkViewHolder(View itemView) {
            super(itemView);
            subTitleView = (TextView) itemView.findViewById(R.id.sub_title);
            nameView = (TextView) itemView.findViewById(R.id.book_name);
            coverView = (RoundedImageView) itemView.findViewById(R.id.cover);
            starView = (TextView) itemView.findViewById(R.id.star);
            capacityView = (TextView) itemView.findViewById(R.id.capacity);
        }

        @Override
        protected void bindData(ProtocolData.Response_130_BookItem dataItem) {

            starView.setText(dataItem.star);
            // The category name goes into the view with the capacity id.
            capacityView.setText(dataItem.cateName);
            nameView.setText(dataItem.bookName);
            subTitleView.setText(dataItem.intorduce);

            // The cover is pulled asynchronously, with the default cover as its placeholder.
            DrawablePulloverHolder.getPuller().pullForImageView(dataItem.coverImg, R.drawable.default_cover, coverView);

            // The item is stored on the row under the style_click_wrap_data key so click handling
            // can find the book for that row.
            view.setTag(R.id.style_click_wrap_data, dataItem);
        }
    }
}
