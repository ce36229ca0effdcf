/*
 * Fills a list row that shows a cover image, title, author, anchor, subtitle with icon,
 * introduction and stat info, all read from the first child of a FormChildItem. That child is cast
 * both to ProtocolData.PortalItem_Style4 and to PortalClientItem_style4. Emptiness is tested on
 * the plain fields (author, statInfo), while the shown text comes from the underscore fields
 * (author_, statInfo_). createHolder looks up the child views once for each inflated row and fixes
 * the cover style and the subtitle icon size. bindData then fills those views, skipping a holder
 * that already shows the same item object. Each bind also stores the item in the creator-wide
 * boundItem field, which is the value handed to the click binder.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.OnDispatchSetPressedListener;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.zone.HtmlTextHelper;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;

public class BookCoverCreator extends SparseTextItemCreator<BookCoverCreator.BookCoverHolder> {

    private boolean pressable;
    private int coinSize;

    public BookCoverCreator() {
        super(R.layout.style_win_mix_search_common);
    }

    private void setPressedState(View view, boolean state) {
        if (view != null) {
            if (view.getVisibility() == View.VISIBLE) {
                view.setPressed(state);
            }
        }
    }

    /**
     * Nothing in this class sets pressable, so the listener acts only if a subclass or other code
     * turns that flag on.
     */
    private OnDispatchSetPressedListener pressListener = new OnDispatchSetPressedListener() {

        @Override
        public void onDispatchSetPressed(View v, boolean pressed) {
            if (pressable && v != null) {
                View rightInfo = v.findViewById(R.id.rightInfo);
                setPressedState(rightInfo, false);

                View rightIcon = v.findViewById(R.id.rightIcon);
                setPressedState(rightIcon, false);
            }
        }
    };

    @Override
    protected BookCoverHolder createHolder(Context context, View convertView) {
        BookCoverHolder holder = new BookCoverHolder();

        holder.coverView = (StyleBookCoverView) convertView.findViewById(R.id.cover);
        holder.subTitleIconView = (IconView) convertView.findViewById(R.id.subTitleIcon);
        holder.subTitleView = (StriketTextView) convertView.findViewById(R.id.subTitle);
        holder.titleView = (TextView) convertView.findViewById(R.id.title);
        holder.statInfoView = (StriketTextView) convertView.findViewById(R.id.starInfo);
        holder.moreView = convertView.findViewById(R.id.rightMore);
        holder.introduceView = (TextView) convertView.findViewById(R.id.introduce);

        holder.rootView = convertView;
        // Every new row starts with the DEFAULT cover style, and its placeholder image is the
        // resource mapped to that same style.
        holder.coverView.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.coverView.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.authorView = (TextView) convertView.findViewById(R.id.author);
        holder.anchorView = (TextView) convertView.findViewById(R.id.anchor);
        holder.containerView = convertView.findViewById(R.id.container);
        // The coin dimension becomes the square size of the subtitle icon. bindData reuses the
        // same dimension as the size argument for the subtitle and stat-info spans, so the icon
        // and the span images match.
        coinSize = (int) context.getResources().getDimension(R.dimen.book_list_coin);
        holder.subTitleIconView.setIconShape(coinSize, coinSize);

        // A freshly built holder clears the creator-wide last item, so no stale item carries over
        // to the new row.
        boundItem = null;
        return holder;
    }

    @Override
    protected void bindData(BookCoverHolder holder, FormChildItem item, IDrawablePullover drawablePullover, Context context) {
        // Binding happens only when the item object differs from the last one bound into this
        // holder.
        if (holder.boundItem != item) {
            holder.boundItem = boundItem = item;

            // This line requires a non-empty children list whose first element can be cast to the
            // style-4 types. An empty list or another style type throws here.
            ProtocolData.PortalItem_BaseStyle style = (ProtocolData.PortalItem_BaseStyle) item.children.get(0);

            if (!TextUtils.isEmpty(((ProtocolData.PortalItem_Style4) style).rightInfo)
                    || !TextUtils.isEmpty(((ProtocolData.PortalItem_Style4) style).rightIcon)) {
            }

            // The cover is hidden only when both img and maskImg are empty. If either one is set,
            // the view is shown and both URLs are passed on, even if one of them is empty.
            boolean imageEmpty = TextUtils.isEmpty(((PortalClientItem_style4) style).img)
                    && TextUtils.isEmpty(((PortalClientItem_style4) style).maskImg);
            holder.coverView.setVisibility(imageEmpty ? View.GONE : View.VISIBLE);
            if (!imageEmpty) {
                holder.coverView.setDrawablePullover(drawablePullover);
                holder.coverView.setImageUrl(((PortalClientItem_style4) style).img);
                holder.coverView.setMaskImageUrl(((PortalClientItem_style4) style).maskImg);
            }
            holder.titleView.setText(((PortalClientItem_style4) style).title_);

            // Dimensions here come from the application context, not the context parameter. This
            // width is the size limit passed to loadSpanImages for the author and anchor lines.
            Resources resources = ApplicationInit.appContext.getResources();
            int width = (int) resources.getDimension(R.dimen.win_form_author_width);

            if (!TextUtils.isEmpty(((ProtocolData.PortalItem_Style4) style).author)) {
                holder.authorView.setText(((PortalClientItem_style4) style).author_);
                HtmlTextHelper.loadSpanImages(holder.authorView, ((PortalClientItem_style4) style).author_, width);
                holder.authorView.setVisibility(View.VISIBLE);
            } else {
                holder.authorView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(((ProtocolData.PortalItem_Style4) style).anchor)) {
                holder.anchorView.setText(((PortalClientItem_style4) style).anchor_);
                HtmlTextHelper
                        .loadSpanImages(holder.anchorView, ((PortalClientItem_style4) style).anchor_, width);
                holder.anchorView.setVisibility(View.VISIBLE);
            } else {
                holder.anchorView.setVisibility(View.GONE);
            }

            // The width is reassigned to the coin size. The subtitle and stat-info spans that
            // follow use that smaller value, not the author width.
            width = (int) ApplicationInit.appContext.getResources().getDimension(R.dimen.book_list_coin);
            holder.subTitleView.setText(((PortalClientItem_style4) style).subTitle_);
            HtmlTextHelper.loadSpanImages(holder.subTitleView, ((PortalClientItem_style4) style).subTitle_,
                    width);

            boolean subTitleIconEmpty = TextUtils.isEmpty(((PortalClientItem_style4) style).subTitleIcon);
            holder.subTitleIconView.setVisibility(subTitleIconEmpty ? View.GONE : View.VISIBLE);
            if (!subTitleIconEmpty) {
                holder.subTitleIconView.setDrawablePullover(drawablePullover);
                holder.subTitleIconView.setIcon(((PortalClientItem_style4) style).subTitleIcon);
            }

            holder.introduceView.setText(((PortalClientItem_style4) style).introduce_);

            // Visibility follows the plain statInfo field, but the text is set from statInfo_
            // whether or not the view is visible.
            holder.statInfoView.setVisibility(TextUtils.isEmpty(((ProtocolData.PortalItem_Style4) style).statInfo) ? View.GONE : View.VISIBLE);
            holder.statInfoView.setText(((PortalClientItem_style4) style).statInfo_);
            HtmlTextHelper.loadSpanImages(holder.statInfoView, ((PortalClientItem_style4) style).statInfo_,
                    width);
            
            // Rows are recycled, so the BELOW rule has to be set on every bind. With no img, the
            // container sits below the introduce view. Otherwise an anchor id of 0 clears the rule
            // left by an earlier row.
            if(TextUtils.isEmpty(((ProtocolData.PortalItem_Style4) style).img)){
                ((RelativeLayout.LayoutParams)holder.containerView.getLayoutParams()).addRule(RelativeLayout.BELOW, R.id.introduce);
            } else{
            	((RelativeLayout.LayoutParams)holder.containerView.getLayoutParams()).addRule(RelativeLayout.BELOW, 0);
            }
            
            // The whole row is the click target, bound with the creator-wide boundItem set at the
            // start of this bind.
            StyleClickBinder.bindItemClick(holder.rootView, boundItem, style);
        }
    }

    /**
     * The boundItem field here belongs to one row. It is what bindData compares with the incoming
     * item to skip an unchanged row.
     */
    public class BookCoverHolder implements ViewHolder {

        public StyleBookCoverView coverView;
        public View rootView;
        public IconView subTitleIconView;
        public StriketTextView subTitleView;
        public TextView titleView;
        public StriketTextView statInfoView;
        public View moreView;
        public TextView introduceView;
        private TextView authorView;
        private TextView anchorView;
        public View containerView;
        private FormChildItem boundItem;
    }
}
