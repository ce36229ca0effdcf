/*
 * Builds and fills a list item that shows one portal entry as a cover image, a title, an intro and
 * two icon labels for chapter count and play total. createHolder looks up the child views once and
 * applies the fixed styling. bindData then copies the model's first child into those views and
 * attaches click handling through StyleClickBinder. Each holder remembers the model it last
 * showed, so binding the same model again does nothing. The creator also keeps the most recently
 * bound model in a field that every holder it serves writes to.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class TopTxtXmlyCreator extends LayoutItemCreator<TopTxtXmlyCreator.ViewHolder, FormChildItem> {
    /**
     * Last model bound by any holder of this creator and passed to bindItemClick; it is cleared
     * whenever a new holder is created.
     */
    private FormChildItem currentItem;
    public TopTxtXmlyCreator() {
        super(R.layout.style_top_txt_xmly);
    }
    @Override
    protected ViewHolder createHolder(Context context, View contentView) {
        ViewHolder holder = new ViewHolder();
        holder.coverView = contentView.findViewById(R.id.cover);
        holder.coverView.setCoverStyle(BookCoverLayout.CoverStyle.LARGE);
        holder.nameView = (TextView) contentView.findViewById(R.id.name);
        holder.chapterView = contentView.findViewById(R.id.chapter);
        holder.chapterView.setLabelTextSize(AppUtils.spToPxLegacy(ApplicationInit.appContext,13));
        holder.chapterView.setHorizontalGap(AppUtils.getFrameDpInt(4));
        holder.playerView = contentView.findViewById(R.id.player);
        holder.playerView.setLabelTextSize(AppUtils.spToPxLegacy(ApplicationInit.appContext,13));
        holder.playerView.setHorizontalGap(AppUtils.getFrameDpInt(4));
        holder.introduceView = (TextView) contentView.findViewById(R.id.introduce);
        // This replaces the LARGE style set above, so the cover ends with the DEFAULT style and
        // that style's placeholder image.
        holder.coverView.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.coverView.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.rootView = contentView;
        contentView.setBackgroundResource(R.drawable.bg_style_item_selector);
        holder.chapterView.setLabelTextSize(13F,13F);
        holder.playerView.setLabelTextSize(13F,13F);
        currentItem = null;
        return holder;
    }
    @Override
    protected void bindData(TopTxtXmlyCreator.ViewHolder holder, FormChildItem model, IDrawablePullover drawablePullover, Context resClassContext) {
        // Rebind only when this holder shows a different item.
        if (holder.boundItem != model) {
            // The check above compares references, so a distinct but equal model object still
            // causes a full rebind.
            holder.boundItem = currentItem = model;
            // Only the first child is shown. An empty children list or a child of another type
            // makes this line throw.
            ProtocolData.PortalItem_Style53 item = (ProtocolData.PortalItem_Style53) model.children.get(0);
            // Clears the recycled cover before the new URL loads, so the previous item's image
            // does not linger.
            holder.coverView.reset();
            holder.coverView.setDrawablePullover(drawablePullover);
            holder.coverView.setImageUrl(item.imgUrl);
            holder.coverView.setVisibility(View.VISIBLE);
            // CRLF pairs are removed only after trimming, so " A\r\nB " becomes "AB". A null intro
            // or title would throw here.
            holder.introduceView.setText(item.intro.trim().replace("\r\n", ""));
            holder.introduceView.setVisibility(View.VISIBLE);
            holder.nameView.setText(item.title.trim());
            holder.nameView.setVisibility(View.VISIBLE);
            // The cast drops any fractional pixels, and the same value is used as both width and
            // height of both icons.
            int size = (int) resClassContext.getResources().getDimension(R.dimen.ximalaya_play_icon);
            holder.chapterView.setDrawablePullover(drawablePullover);
            holder.chapterView.setIconShape(size,size);
            holder.chapterView.setLabelTextSize(13);
            holder.chapterView.setLabelColor(resClassContext.getResources().getColorStateList(R.color.uniform_text_2));
            holder.chapterView.setIcon(item.chapterNum);
            // Null and empty text are both treated as absent, and the label is collapsed so it
            // takes no space.
            if (TextUtils.isEmpty(item.chapterNum)) {
                holder.chapterView.setVisibility(View.GONE);
            } else {
                holder.chapterView.setVisibility(View.VISIBLE);
            }
            holder.playerView.setDrawablePullover(drawablePullover);
            holder.playerView.setIconShape(size,size);
            holder.playerView.setLabelTextSize(13);
            holder.playerView.setLabelColor(resClassContext.getResources().getColorStateList(R.color.uniform_text_2));
            holder.playerView.setIcon(item.playTotal);
            if (TextUtils.isEmpty(item.playTotal)) {
                holder.playerView.setVisibility(View.GONE);
            } else {
                holder.playerView.setVisibility(View.VISIBLE);
            }
            // Binds the click using the creator-level field, which at this point equals the model
            // just bound.
            StyleClickBinder.bindItemClick(holder.rootView, currentItem, item);
        }
    }
    /**
     * Reads the entry from the clicked view's tag and sends its action URL, after
     * ZoneConfig.passThrough, to the dispatcher for the view's Activity. The tag must be a Style53
     * entry and the context an Activity, or the casts throw.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            ProtocolData.PortalItem_Style53 item = (ProtocolData.PortalItem_Style53) v.getTag();
            String value = ZoneConfig.passThrough(item.actionUrl);
            NdActionDispatcher.create((Activity) v.getContext()).dispatchWithClickId(null, value, null, null, true, 0L);
            // Reports the click to analytics only after dispatch returns.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };
    public class ViewHolder implements com.tormelin.zone.adapter.creator.ViewHolder {
        public View rootView;
        public StyleBookCoverView coverView;
        public TextView nameView;
        public IconView chapterView;
        public IconView playerView;
        public TextView introduceView;
        /**
         * Starts as null, so the first bind of a new holder always fills the views.
         */
        public FormChildItem boundItem;
    }
}
