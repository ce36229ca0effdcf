/*
 * Binds a book-list row from a PortalItem_Style4, also used as a PortalClientItem_style4. It fills
 * the cover, title, author and anchor icons, type tag, word-count or info icon, subtitle,
 * introduction and rating, then adjusts RelativeLayout rules based on which fields are present.
 * createHolder looks up the views and applies styling that is the same for every item. bindData
 * handles the rest only when the holder receives a different item, and ends by binding the row
 * click through StyleClickBinder.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.PressStateListener;
import com.tormelin.common.view.StriketTextView;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style4;
import com.tormelin.netprotocol.client.PortalClientItem_style4;
import com.tormelin.zone.HtmlTextHelper;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;

import java.text.DecimalFormat;

/**
 * 综合
 *
 */
public class WinMixCreator extends SparseTextItemCreator<WinMixCreator.WinMixHolder> {

    /**
     * This gates pressListener, which does nothing while it is false.
     */
    private boolean pressEnabled;

    /******************** ↓ item布局 ↓ ********************/

    public class WinMixHolder implements ViewHolder {
        /**
         * The holder keeps references to each view of the row, with boundItem holding the item it
         * currently shows.
         */
        public StyleBookCoverView cover;
        public TextView title;
        public TextView star;
        public IconView author;
        public IconView anchor;
        public StriketTextView starInfo;
        public IconView iconView;
        public TextView subTitle;
        public View rightMore;
        public TextView introduce;
        public View itemView;
        private TextView capacity;
        public View container;
        /**
         * This is compared by reference, so only a different object triggers a rebind.
         */
        private FormChildItem boundItem;
    }

    /******************** ↑ item布局 ↑ ********************/


    public WinMixCreator() {
        super(R.layout.style_win_mix_common);
    }

    @Override
    protected WinMixHolder createHolder(Context context, View convertView) {
    	WinMixHolder holder = new WinMixHolder();
        holder.cover = (StyleBookCoverView) convertView.findViewById(R.id.cover);
        // Author and anchor labels share one color and a 12 size for both states, fixed once per
        // holder.
        int subTitleColor = context.getResources().getColor(R.color.win_mix_author_color);
        holder.title = (TextView) convertView.findViewById(R.id.title);
        holder.star = (TextView) convertView.findViewById(R.id.star);
        holder.author = (IconView) convertView.findViewById(R.id.author);
        holder.author.setLabelTextSize(12, 12);
        holder.author.setLabelColor(subTitleColor, subTitleColor);
        holder.anchor = (IconView) convertView.findViewById(R.id.anchor);
        holder.anchor.setLabelTextSize(12, 12);
        holder.anchor.setLabelColor(subTitleColor, subTitleColor);
        holder.starInfo = (StriketTextView) convertView.findViewById(R.id.starInfo);
        holder.iconView = (IconView) convertView.findViewById(R.id.iconView);
		holder.iconView.setIconHorizontalAlign(false);
        holder.subTitle = (TextView) convertView.findViewById(R.id.subTitle);
        holder.rightMore = convertView.findViewById(R.id.rightMore);
        holder.introduce = (TextView) convertView.findViewById(R.id.introduce);
        holder.itemView = convertView;
        // The cover's default style and placeholder are set here once, and the placeholder is set
        // again on each bind that shows a cover.
        holder.cover.setCoverStyle(BookCoverLayout.CoverStyle.DEFAULT);
        holder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
        holder.capacity = (TextView) convertView.findViewById(R.id.capacity);
        holder.container = convertView.findViewById(R.id.container);

        // Inflating a new view clears the creator's record of the last-bound item.
        boundItem = null;
        return holder;
    }

    @Override
    protected void bindData(WinMixHolder viewHolder, FormChildItem boundItem, IDrawablePullover drawablePullover, Context context) {
        // Rebinding the item this holder already shows is skipped. Every branch below therefore has
        // to set each view's state itself, because recycled views keep old values.
        if (viewHolder.boundItem != boundItem) {
            // The holder and the creator both record the item before binding.
            viewHolder.boundItem = this.boundItem = boundItem;

            PortalItem_Style4 style = (PortalItem_Style4) boundItem.children.get(0);
            // This is the same object as style, cast to the client type that carries the display
            // fields.
            PortalClientItem_style4 style2 = (PortalClientItem_style4) style;
            int wordCnt, resId;

            // Bottom padding is 16 dp for every item but the last in its range, and 15 + 4 = 19 dp
            // for the last. For example, startIndex 2 and endIndex 4 give 2 < 3, so 16 dp, while
            // startIndex 3 gets 19 dp.
            final int newPadding = 16;
            final int newLastPadding = 15;
            viewHolder.itemView.setPadding(viewHolder.itemView.getPaddingLeft(), viewHolder.itemView.getPaddingTop(), viewHolder.itemView.getPaddingRight(),
                    boundItem.startIndex < (boundItem.endIndex - 1)? AppUtils.getFrameDpInt(newPadding) : AppUtils.getFrameDpInt(newLastPadding + 4));
            // The cover is hidden only when both the image and the mask image are empty.
            boolean isToolCover = TextUtils.isEmpty(style2.img) && TextUtils.isEmpty(style2.maskImg);
            viewHolder.cover.setVisibility(isToolCover ? View.GONE : View.VISIBLE);
            if (!isToolCover) {
                viewHolder.cover.setDrawablePullover(drawablePullover);
                viewHolder.cover.setDefaultBookCoverResId(BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT));
                viewHolder.cover.setImageUrl(style2.img);
                viewHolder.cover.setMaskImageUrl(style2.maskImg);
            }
            viewHolder.title.setText(style2.title_);
            viewHolder.author.setDrawablePullover(drawablePullover);
            // The dimension is read in pixels and used as both the width and height of the author
            // and anchor icons.
            int coverWidth = (int)context.getResources().getDimension(R.dimen.book_list_icon_author);
            viewHolder.author.setIconShape(coverWidth, coverWidth);
            viewHolder.author.setIcon(style2.author);

            viewHolder.anchor.setDrawablePullover(drawablePullover);
            viewHolder.anchor.setIconShape(coverWidth, coverWidth);
            viewHolder.anchor.setIcon(style2.anchor);
            // A non-empty cName is shown as the tag unless bookType is 1, which hides it. With no
            // cName, bookType 1, 2 or 3 picks a blue, pink or green tag with its label, and any
            // other type hides the tag.
            if (!TextUtils.isEmpty(style.cName)) {
            	if (style.bookType != 1) {
            		viewHolder.capacity .setText(style.cName);
            		viewHolder.capacity.setVisibility(View.VISIBLE);
            	} else {
            		viewHolder.capacity.setVisibility(View.GONE);
            	}
            } else {
	            if (style.bookType == 1) {
	            	viewHolder.capacity .setBackgroundResource(R.drawable.item_form_tag_bord_blue);
            		viewHolder.capacity .setText(R.string.lable_humanistics);
            		viewHolder.capacity.setTextColor(context.getResources().getColor(R.color.font_color_cartoon_blue));
            		viewHolder.capacity.setVisibility(View.VISIBLE);
            	} else if (style.bookType == 2) {
            		viewHolder.capacity.setBackgroundResource(R.drawable.item_form_tag_bord_pink);
            		viewHolder.capacity.setText(R.string.label_cartoon);
            		viewHolder.capacity.setTextColor(context.getResources().getColor(R.color.font_color_cartoon_pink));
            		viewHolder.capacity.setVisibility(View.VISIBLE);
            	} else if (style.bookType == 3) {
            		viewHolder.capacity.setBackgroundResource(R.drawable.item_form_tag_bord_green);
            		viewHolder.capacity.setText(R.string.label_sound_comic);
            		viewHolder.capacity.setTextColor(context.getResources().getColor(R.color.font_color_cartoon_green));
            		viewHolder.capacity.setVisibility(View.VISIBLE);
            	} else {
            		viewHolder.capacity.setVisibility(View.GONE);
            	}
            }

            // The info icon's label style and 10 dp square icon shape are reset on every bind.
            int textColor = context.getResources().getColor(R.color.uniform_text_2);
            viewHolder.iconView.setLabelTextSize(11);
            viewHolder.iconView.setLabelColor(textColor, textColor);
            viewHolder.iconView.setIconShape(AppUtils.getFrameDpInt(10), AppUtils.getFrameDpInt(10));

            viewHolder.iconView.setDrawablePullover(drawablePullover);
            // The view is made visible first so a previously hidden one reappears. Then wordCount
            // wins if positive, then rightInfo, then subTitleIcon, and only when all are absent is
            // it hidden.
            viewHolder.iconView.setVisibility(View.VISIBLE);

         	// 优先使用 wordCount 的值
            if (style2.wordCount > 0) {
            	wordCnt = style2.wordCount;
            	// Counts above 10000 are shown in units of ten thousand using integer division, so
            	// 25800 shows 2 with the wan_word suffix. Exactly 10000 keeps word_string.
            	if (wordCnt > 10000) {
            		wordCnt = wordCnt / 10000;
            		resId = R.string.wan_word;
            		viewHolder.iconView.setIcon(wordCnt + context.getString(resId));
            	} else {
            		resId = R.string.word_string;
            		viewHolder.iconView.setIcon(wordCnt + context.getString(resId));
            	}
            } else if (!StringUtil.isEmpty(style2.rightInfo)) {
            	viewHolder.iconView.setIcon(style2.rightInfo);
            } else if (!TextUtils.isEmpty(style2.subTitleIcon)) {
            	viewHolder.iconView.setIcon(style2.subTitleIcon);
            } else {
            	viewHolder.iconView.setVisibility(View.GONE);
            }
            //副标题与icon
			int iconWidth = (int)ApplicationInit.appContext.getResources().getDimension(R.dimen.book_list_coin);
			// statInfo_ is preferred over subTitle_. The text is set first, then loadSpanImages
			// sizes images embedded in the HTML to iconWidth.
			if (!TextUtils.isEmpty(style2.statInfo_)) {
				viewHolder.subTitle.setText(style2.statInfo_);
				HtmlTextHelper.loadSpanImages(viewHolder.subTitle, style2.statInfo_, iconWidth);
				viewHolder.subTitle.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(style2.subTitle_)) {
				viewHolder.subTitle.setText(style2.subTitle_);
				HtmlTextHelper.loadSpanImages(viewHolder.subTitle, style2.subTitle_, iconWidth);
				viewHolder.subTitle.setVisibility(View.VISIBLE);
			} else {
				viewHolder.subTitle.setVisibility(View.GONE);
			}
			//简介
			viewHolder.introduce.setText(style2.introduce_);
			//评分
			if (!TextUtils.isEmpty(style.star)) {
				// The rating is formatted to one decimal, so "8" becomes "8.0". A non-numeric
				// value throws while parsing, and the catch hides the rating.
				try {
					DecimalFormat df = new DecimalFormat("0.0");
					String starValue = df.format(Double.parseDouble(style.star));
					viewHolder.star.setText(starValue + context.getString(R.string.point_string));
					viewHolder.star.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					viewHolder.star.setVisibility(View.GONE);
					e.printStackTrace();
				}
			} else {
				viewHolder.star.setVisibility(View.GONE);
			}
			// With neither a rating nor cName, starInfo moves next to the cover and uses the first
			// text size. Otherwise it aligns to the parent's right edge. A rule value of 0 removes
			// that rule.
			if (TextUtils.isEmpty(style.star) && TextUtils.isEmpty(style.cName)) {
				LayoutParams layoutParams = (LayoutParams)viewHolder.starInfo.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.cover);
				viewHolder.starInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.book_list_star_info));
			} else {
				LayoutParams layoutParams = (LayoutParams)viewHolder.starInfo.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
				viewHolder.starInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        context.getResources().getDimension(R.dimen.book_list_star_info_2));
			}
			// With no image, the container is placed below the introduction. Otherwise the BELOW
			// rule is removed.
			if (TextUtils.isEmpty(style.img)) {
				LayoutParams containerParams= (LayoutParams)viewHolder.container.getLayoutParams();
				containerParams.addRule(RelativeLayout.BELOW, R.id.introduce);
			} else {
				LayoutParams containerParams= (LayoutParams)viewHolder.container.getLayoutParams();
				containerParams.addRule(RelativeLayout.BELOW, 0);
			}
            //点击
            StyleClickBinder.bindItemClick(viewHolder.itemView, boundItem, style);
        }
    }

    /**
     * A null view is ignored, and only a visible view has its pressed state changed.
     */
    private void setPressedIfVisible(View v, boolean pressed) {
        if (v == null) {
            return;
        }

        if (v.getVisibility() == View.VISIBLE) {
            v.setPressed(pressed);
        }
    }

    /**
     * When enabled, any press change clears the pressed state of the row's rightInfo and rightIcon
     * children, whatever isPressed says.
     */
    private PressStateListener pressListener = new PressStateListener() {
        @Override
        public void onPressChanged(View v, boolean isPressed) {
            if (pressEnabled && v != null) {

                setPressedIfVisible(v.findViewById(R.id.rightInfo), false);
                setPressedIfVisible(v.findViewById(R.id.rightIcon), false);

            }
        }
    };
     
}
