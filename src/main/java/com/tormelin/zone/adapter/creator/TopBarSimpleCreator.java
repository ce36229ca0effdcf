/*
 * Binds a section header bar for the form currently selected in a style's form source. It shows a
 * caption that is either an icon label or a formatted comment count, an optional right icon button
 * or plain text button, an optional sub-caption and an optional countdown. The bottom padding
 * depends on the type of the section's first form. Rebinding the item a holder already shows does
 * nothing, and createHolder gives each holder a null boundItem so its first bind always runs.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.CountdownView;
import com.tormelin.html.FontTagHandler;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.skin.SkinManager;
import com.tormelin.zone.adapter.AdapterType;
import com.tormelin.zone.adapter.FormItemBuilder;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.adapter.StyleItem;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.IconView;

public class TopBarSimpleCreator extends
        LayoutItemCreator<TopBarSimpleCreator.Holder, StyleItem> {

    /**
     * The item bound last. Binding the item a holder already shows is skipped, and createHolder
     * clears it so a new holder always binds.
     */
    private StyleItem styleItem;

    public TopBarSimpleCreator() {
        super(R.layout.style_panel_top_bar_simple);
    }

    @Override
    protected Holder createHolder(Context context, View convertView) {

        Holder holder = new Holder();
        holder.tabIcon = (IconView) convertView.findViewById(R.id.top_label_right);
        holder.newTabText = (TextView) convertView.findViewById(R.id.top_new_label_right);
        holder.captionIcon = (IconView) convertView.findViewById(R.id.caption);
        // Caption styling is fixed once per holder, and only its text and icon change on each
        // bind.
        holder.captionIcon.setLabelTextSize(15.f);
        holder.captionIcon.setLabelColor(ResourceUtil.getColor(R.color.uniform_text_1), ResourceUtil.getColor(R.color.uniform_text_1));
        holder.captionIcon.setIconShape(AppUtils.getFrameDpInt(15.f), AppUtils.getFrameDpInt(15.f));
        holder.captionIcon.setHorizontalGap(AppUtils.getFrameDpInt(6.f));
        holder.captionIcon.updateLayout();
        holder.captionIcon.setIconHorizontalAlign(true);

        holder.countdown = (CountdownView) convertView.findViewById(R.id.top_lefttime);
        // One skinned colour state list serves both right buttons, so their text colour follows
        // the view state.
        ColorStateList stateList = SkinManager.getInstance().getColorStateList("uniform_red_gray_selector");
        holder.tabIcon.setLabelColor(stateList, stateList);
        holder.newTabText.setTextColor(stateList);
        holder.tabIcon.setLabelTextSize(12.f);
        holder.tabIcon.setIconShape(AppUtils.getFrameDpInt(13.f), AppUtils.getFrameDpInt(13.f));
        holder.tabIcon.setHorizontalGap(0);
        holder.tabIcon.setIconHorizontalAlign(false);

        holder.nightWelfare = (TextView) convertView.findViewById(R.id.night_welfare);

        holder.root = convertView;
        styleItem = null;
        return holder;
    }

    @Override
    protected void bindData(Holder holder, StyleItem sItem,
                            IDrawablePullover imagePuller, final Context context) {
        if (holder.boundItem != sItem) {
            holder.boundItem = sItem;
            styleItem = sItem;

            // contentType stays 0 when there are no forms, which matches none of the gapped types
            // and so gives no bottom padding.
            int contentType = 0;
            if (styleItem.style != null && styleItem.style.getForms()!= null && styleItem.style.getForms().size() > 0) {
                contentType = FormItemBuilder.getItemType((ProtocolData.PortalForm) styleItem.style.getForms().get(0));
            }
            boolean isShowMargin = contentType == AdapterType.GAPPED_STYLE_FIRST ||
                    contentType == AdapterType.GAPPED_STYLE_SECOND ||
                    contentType == AdapterType.GAPPED_STYLE_THIRD;
            // Only the bottom padding changes, set to 10 dp after the gapped content types and to
            // 0 otherwise, so a recycled view does not keep the previous value.
            holder.root.setPadding(holder.root.getPaddingLeft(), holder.root.getPaddingTop(), holder.root.getPaddingRight(), isShowMargin ? AppUtils.getFrameDpInt(10f): 0);

            StyleHelper.StyleFormSource formSource = styleItem.style;
            // The header describes the current form, not the first one.
            ProtocolData.PortalForm form = formSource.getFormAt(formSource.currentIndex);

            // A caption shorter than two characters is compared whole. The first two are
            // compared with label_comment, and the rest fills comment_count_title.
            String captionHead = form.caption.length() >= 2 ? form.caption.substring(0, 2) : form.caption;
            String captionRest = form.caption.length() >= 2 ? form.caption.substring(2) : "";
            String countFormat = ResourceUtil.getString(R.string.comment_count_title);

            // When the first two characters equal label_comment, the rest is put into the
            // comment_count_title format and parsed as HTML with a font tag handler. Otherwise the
            // whole caption is used as both the text and the icon key.
            if (context.getString(R.string.label_comment).equals(captionHead)) {
                holder.captionIcon.setTextRight(ContentFormatter.fromHtml(String.format(countFormat, captionRest), null, new FontTagHandler()));
            } else {
                holder.captionIcon.setTextRight(ContentFormatter.fromHtml(form.caption));
                holder.captionIcon.setDrawablePullover(imagePuller);
                holder.captionIcon.setIcon(form.caption);
            }

            /* 右边按钮 始 */
            boolean hasRightButton = !TextUtils.isEmpty(form.tabButtonCaption);

            // The right icon button shows only when its caption is not empty.
            holder.tabIcon.setVisibility(hasRightButton ? View.VISIBLE : View.GONE);
            if (hasRightButton) {
                holder.tabIcon.setDrawablePullover(imagePuller);
                holder.tabIcon.setIcon(form.tabButtonCaption);
            }

            // The layout may omit this view, so it is checked before use.
            if (holder.nightWelfare != null) {
                if (!TextUtils.isEmpty(form.subCaption)) {
                    holder.nightWelfare.setText(form.subCaption);
                    holder.nightWelfare.setVisibility(View.VISIBLE);
                } else {
                    holder.nightWelfare.setVisibility(View.GONE);
                }
            }

            if (null != holder.countdown) {
                // leftTime only decides whether a countdown shows. The remaining time comes from
                // endTimeStamp in seconds against the clock, so an end stamp 60 seconds from now
                // starts a 60000 ms countdown.
                if (form.leftTime > 0) {// 有倒计时信息
                    long leftTime = form.endTimeStamp * 1000L - System.currentTimeMillis();
                    holder.countdown.startCountdown(leftTime);
                    holder.countdown.setVisibility(View.VISIBLE);
                } else {
                    holder.countdown.setVisibility(View.GONE);
                }
            }

            boolean hasNewButton = !TextUtils.isEmpty(form.newTabButtonCaption);

            holder.newTabText.setVisibility(hasNewButton ? View.VISIBLE : View.GONE);
            if (hasNewButton) {
                holder.newTabText.setText(form.newTabButtonCaption);
            }
            // The icon button's action wins over the text button's. A click handler is bound to
            // only one of the two views, and to neither when both captions are empty.
            String action = hasRightButton ? form.tabButtonAction : hasNewButton ? form.newTabButtonAction : "";
            if (hasRightButton || hasNewButton) {
                StyleClickBinder.bindStyleClick(hasRightButton ? holder.tabIcon : holder.newTabText,
                        styleItem, action);
            }
        }
    }

    public static class Holder implements ViewHolder {

        // 右边的按钮
        public IconView tabIcon;
        public TextView newTabText;

        public IconView captionIcon;
        public View root;
        public CountdownView countdown;
        public TextView nightWelfare;
        /**
         * Item last bound into this holder, used by bindData to skip repeat binds.
         */
        public StyleItem boundItem;
    }
}
