/*
 * Binds one book row from the first child of a FormChildItem into a layout with a cover, name,
 * author, introduction, category, score, a right-side info icon and an optional rank badge.
 * createHolder looks up the views once and applies the fixed styling. bindData then fills them on
 * every bind and hands the root view, item and book to StyleClickBinder for click handling.
 * currentItem belongs to the creator, not to a holder, so it always points at the item bound last,
 * whichever holder received it.
 */
package com.tormelin.zone.adapter.creator;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.portal.PortalFormUtils;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.style.ZoneConfig;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BookCoverItemCreator extends LayoutItemCreator<BookCoverItemCreator.BookCoverHolder, FormChildItem>{
    /**
     * Last item passed to bindData; a single value shared by every holder this creator makes.
     */
    private FormChildItem currentItem;
    //填充FormChildItem
    public BookCoverItemCreator() {
        super(R.layout.style_top_txt_new);
    }

    @Override
    protected BookCoverHolder createHolder(Context context, View view) {
        BookCoverHolder holder = new BookCoverHolder();
        holder.cover = view.findViewById(R.id.cover);
        holder.rightInfo = view.findViewById(R.id.rightInfo);
        holder.name = view.findViewById(R.id.name);
        holder.author = view.findViewById(R.id.author);
        holder.introduce = view.findViewById(R.id.introduce);
        holder.category = view.findViewById(R.id.category);
        holder.score = view.findViewById(R.id.score);
        holder.label = view.findViewById(R.id.sty_label_right);
        holder.sort = view.findViewById(R.id.sort);
        // The cover starts in the default style with that style's placeholder, which shows until
        // setImageUrl in bindData loads the real image.
        holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.root = view;
        view.setBackgroundResource(R.drawable.bg_style_item_selector);
        holder.author.setLabelTextSize(9f,9f);
        // The sort badge background comes from the current skin; bindData later picks its state
        // through setLevel, so this drawable has to vary by level.
        ViewUtils.setBackground(holder.sort, SkinManager.getInstance().getDrawable("icon_sort_spec_selector"));
        // Clearing currentItem drops the item held from an earlier bind.
        currentItem = null;
        return holder;
    }

    @Override
    protected void bindData(BookCoverHolder viewHolder, FormChildItem item, IDrawablePullover iDrawablePullover, Context context) {
        // Every call binds the given item, so recycled holders and updated items are refreshed.
        if(item!=null) {
            currentItem = item;
            // The book is always the first child, so the item must have at least one child;
            // children after the first are not read.
            ProtocolData.PortalItem_Style3 book = (ProtocolData.PortalItem_Style3) currentItem.children.get(0);
            if(book!=null) {
                String trackPosition = NdAction.getTrackPositionOf(book.leftHref);
                // The track-position tag is set when one exists. Otherwise it is cleared.
                if(!TextUtils.isEmpty(trackPosition)){
                    viewHolder.root.setTag(R.id.style_click_track_position, trackPosition);
                } else {
                    viewHolder.root.setTag(R.id.style_click_track_position, null);
                }
            }
            viewHolder.cover.setDrawablePullover(iDrawablePullover);
            viewHolder.cover.setImageUrl(book.img);
            viewHolder.cover.setVisibility(View.VISIBLE);
            viewHolder.rightInfo.setDrawablePullover(iDrawablePullover);
            viewHolder.rightInfo.setLabelTextSize(11);
            ColorStateList tabIconColor = context.getResources().getColorStateList(R.color.uniform_text_21);
            viewHolder.rightInfo.setLabelColor(tabIconColor);
            int size10 = AppUtils.getFrameDpInt(10f);
            // The right-side info icon is drawn as a 10 dp square, converted to pixels for the
            // current screen.
            viewHolder.rightInfo.setIconShape(size10, size10);
            viewHolder.rightInfo.setIcon(book.rightInfo);
            // The badge appears only when hasSort passes PortalFormUtils.isTypeOne; otherwise it
            // is GONE and takes no space.
            boolean showSort = PortalFormUtils.isTypeOne(book.hasSort);
            viewHolder.sort.setVisibility(showSort ? View.VISIBLE : View.GONE);
            if (showSort) {
                try {
                    // The level is the one-based rank: startIndex 0 gives level 1, and startIndex
                    // 4 gives level 5. A null background throws NullPointerException, which is
                    // caught and printed so the rest of the row still binds.
                    viewHolder.sort.getBackground().setLevel(currentItem.startIndex + 1);
                }catch (NullPointerException e){
                    e.printStackTrace();
                }
            }
            // Trims the text and removes Windows line breaks, so " Line one\r\nline two " is shown
            // as "Line oneline two".
            viewHolder.introduce.setText(book.introduce.trim().replace("\r\n", ""));
            viewHolder.introduce.setVisibility(View.VISIBLE);
            viewHolder.name.setText(book.left.trim());
            viewHolder.name.setVisibility(View.VISIBLE);
            // The author icon is a square whose side is the book_list_icon_author dimension, cut
            // down to whole pixels.
            int defaultAuthorSize = (int) context.getResources().getDimension(R.dimen.book_list_icon_author);
            viewHolder.author.setDrawablePullover(iDrawablePullover);
            viewHolder.author.setIconShape(defaultAuthorSize, defaultAuthorSize);
            viewHolder.author.setIcon(book.author);
            viewHolder.author.setLabelTextSize(12);
            viewHolder.author.setLabelColor(context.getResources().getColorStateList(R.color.win_mix_author_color));
            viewHolder.author.setVisibility(View.VISIBLE);
            viewHolder.category.setText(book.cName);
            // The score is the star value followed by the point_string resource, so a star of 8.5
            // shows as 8.5 with that suffix.
            viewHolder.score.setText(book.star + context.getString(R.string.point_string));
            StyleClickBinder.bindItemClick(viewHolder.root, currentItem, book);
        }
    }


    /**
     * Reads the clicked view's tag as a PortalItem_Style3 and dispatches its rightAction after
     * ZoneConfig.passThrough; the view's context must be an Activity for the cast. The Sensors
     * Data call then records the click.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @SensorsDataInstrumented
        @Override
        public void onClick(View v) {
            ProtocolData.PortalItem_Style3 baseStyle = (ProtocolData.PortalItem_Style3) v.getTag();
            String href = baseStyle.rightAction;
            String position = ZoneConfig.passThrough(href);
            NdActionDispatcher.create((Activity) v.getContext()).dispatchWithClickId(null, position, null, null, true, 0L);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);

        }
    };

    /**
     * Keeps the views found in createHolder so that bindData can reach them without searching the
     * layout again.
     */
    public class BookCoverHolder implements ViewHolder{
        public StyleBookCoverView cover;
        public IconView rightInfo;
        public TextView name;
        public IconView author;
        public TextView introduce;
        public TextView category;
        public TextView score;
        public TextView label;
        public TextView sort;
        public View root;
        public BookCoverHolder(){

        }
    }
}
