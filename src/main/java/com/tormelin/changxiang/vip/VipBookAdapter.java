/*
 * Binds VIP book items into a list through the shared ViewHolderAdapter base: createViewHolder
 * inflates one book layout per holder, and bindData loads the cover image, with the default cover
 * as placeholder, and sets the book name.
 */
package com.tormelin.changxiang.vip;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class VipBookAdapter extends ViewHolderAdapter<ProtocolData.VipBookItem, VipBookAdapter.VipBookViewHolder> {

    public VipBookAdapter(Context context) {
        super(context);
    }

    @Override
    protected VipBookViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new VipBookViewHolder(inflate(R.layout.index_book_layout));
    }

    public static class VipBookViewHolder extends ViewHolder<ProtocolData.VipBookItem> {
        RoundedImageView cover;
        TextView bookName;

        public VipBookViewHolder(View itemView) {
            super(itemView);
            cover = (RoundedImageView) itemView.findViewById(R.id.cover);
            bookName = (TextView) itemView.findViewById(R.id.book_name);
        }

        @Override
        protected void bindData(ProtocolData.VipBookItem vipBookItem) {
            try {
                // Any exception from loading or setting text is printed and swallowed; the tag
                // below sits outside the try, so it is set even when these steps fail.
                DrawablePulloverHolder.getPuller().pullForImageView(vipBookItem.cover, R.drawable.default_cover, cover);
                bookName.setText(vipBookItem.bookName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stores the bound item on the root view under the style_click_wrap_data key,
            // replacing the item from the holder's previous bind.
            view.setTag(R.id.style_click_wrap_data, vipBookItem);
        }
    }

}
