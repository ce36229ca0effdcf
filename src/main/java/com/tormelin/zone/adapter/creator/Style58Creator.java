/*
 * Binds a single book row from the first style-58 child of an item: cover image, book name, anchor
 * and chapter number. The holder finds its views once in bindViews and there sets the cover's
 * default style, placeholder and image loader. bindData then only copies the text and the cover
 * URL, and skips a holder that already shows the same item object.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.style.view.StyleBookCoverView;

/**
 * 样式58
 */
public class Style58Creator extends
        LayoutItemCreator<Style58Creator.Style58Holder, FormChildItem> {

    public class Style58Holder implements ViewHolder {
        /** style58 样式布局里的数据 */
        StyleBookCoverView coverView;
        TextView nameView;
        TextView anchorView;
        TextView chapterView;
        FormChildItem boundItem;

        /**
         * A null style leaves all four views showing what they had before.
         */
        public void bindStyle(ProtocolData.PortalItem_Style58 style) {
            if (style != null) {
                coverView.setImageUrl(style.Cover);
                nameView.setText(style.BookName);
                anchorView.setText(style.Anchor);
                chapterView.setText(style.ChapterNum);
            }
        }

        public void bindViews(View rootView) {
            coverView = (StyleBookCoverView) rootView.findViewById(R.id.cover);
            coverView.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
            coverView.setDefaultBookCoverResId(
                    BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT)
            );
            // The image loader comes from DrawablePulloverHolder; the puller passed to bindData is
            // not used.
            coverView.setDrawablePullover(DrawablePulloverHolder.getPuller());

            nameView = (TextView) rootView.findViewById(R.id.bookName);
            anchorView = (TextView) rootView.findViewById(R.id.anchor);
            chapterView =  (TextView) rootView.findViewById(R.id.num);
        }
    }

    public Style58Creator() {
        super(R.layout.style_form58);
    }

    @Override
    protected Style58Holder createHolder(Context context, View rootView) {
        Style58Holder holder = new Style58Holder();
        holder.bindViews(rootView);
        // The shared current item is reset whenever a holder is created; bindData sets it again.
        currentItem = null;
        return holder;
    }

    private FormChildItem currentItem;

    @Override
    protected void bindData(Style58Holder holder, FormChildItem data, IDrawablePullover puller, Context context) {
        if (holder == null)
            return;
        // The check is by identity: the same item object on the same holder is not bound again.
        if (data == holder.boundItem)
            return;
        holder.boundItem = currentItem = data;
        // The first child must be a style-58 item, or the cast fails.
        ProtocolData.PortalItem_Style58 itemData = (ProtocolData.PortalItem_Style58) data.children.get(0);
        holder.bindStyle(itemData);
    }
}
