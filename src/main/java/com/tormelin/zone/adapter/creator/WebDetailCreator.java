/*
 * Binds a book-detail header row. The first child of a FormChildItem is read as a
 * PortalItem_Style8, and its title, read count, star rating, score, level image, cover, prices,
 * linked extra info and two optional member panels are written into the inflated layout. bindData
 * does this work only when a different item instance arrives, and keeps that instance in a field.
 * While the holder's marker view has no tag, it measures the row and loads the cover cropped to
 * the row's aspect ratio and blurred, then fades the result in as the row background. The panel
 * click handlers send a report and forward the panel's action to item.styleCallback.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.analytics.ReportSender;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.common.bitmaps.BlurProcessor;
import com.tormelin.common.bitmaps.TopCropProcessor;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;
import com.tormelin.zone.personal.SimpleUrlSpan;
import com.tormelin.zone.style.StyleHelper;
import com.tormelin.zone.style.view.IconView;
import com.tormelin.zone.style.view.StyleBookCoverView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WebDetailCreator extends LayoutItemCreator<WebDetailCreator.WebDetailHolder, FormChildItem> {
    /**
     * Holds the row view and a detached marker view. The marker's tag stores the background
     * drawable once it has been shown, and bindData checks that tag to decide whether the blurred
     * cover still has to be loaded.
     */
    public class WebDetailHolder implements ViewHolder {
        public View itemView;
        public View tagView;
    }

    private int lastPosition2;
    /**
     * The last item bound, compared by reference. Binding the same instance again does no work,
     * and the click handlers read this field when the click happens, not when the row was bound.
     */
    private FormChildItem item;

    public WebDetailCreator() {
        super(R.layout.style_detail_web);
    }

    /**
     * The first child of the current item. It is also passed to the extra-info link handler.
     */
    ProtocolData.PortalItem_Style8 style;
    /**
     * Used both as the IconView label size and as the TextView text size for the new-price text.
     */
    public final static int LABEL_SIZE = 13;
    /**
     * Passed through AppUtils.getFrameDpInt to give both the width and the height of the price
     * icons.
     */
    public final static int ICON_SIZE = 13;

    @Override
    protected void bindData(WebDetailHolder holder, FormChildItem item, IDrawablePullover imageGetter, Context context) {
        // The check is by reference, so an equal but new FormChildItem is still bound again.
        if (this.item != item) {
            this.item = item;
            // The cast assumes children[0] is a PortalItem_Style8. A different type throws
            // ClassCastException, and an empty list throws IndexOutOfBoundsException.
            style = (ProtocolData.PortalItem_Style8) item.children.get(0);

            bindVipPanel(holder.itemView, style.vipInfo);
            bindBonusCard(holder.itemView, style.bonusCardLabelInfo);
            NdlBookHelper.putImageName(style.resID, style.img);
            bindText(holder.itemView, R.id.title, style.title, style.titleMessage);
            bindText(holder.itemView, R.id.read_num, style.readNum, "");
            bindStar(holder.itemView, R.id.star, style.star);
            // The rating bar and the score text both come from style.star.
            bindScore(holder.itemView, R.id.score, style.star);
            bindLevelImage(holder.itemView, R.id.book_level, style.titleMessage, imageGetter);
            bindCover(holder.itemView, R.id.cover, style.img, style.maskImg, imageGetter);
            // When priceIcon contains the localized old-price marker, the price is split across
            // three views and the single price view is hidden. Otherwise only the single view is
            // used.
            if (style.priceIcon.contains(context.getResources().getString(R.string.batch_buy_old_price))) {
                bindPriceIcons(holder.itemView, R.id.price1, R.id.price2, R.id.price3, style.priceIcon, imageGetter);
                IconView iconView = (IconView) holder.itemView.findViewById(R.id.price);
                iconView.setVisibility(View.GONE);
            } else {
                bindPriceIcon(holder.itemView, R.id.price, style.priceIcon, imageGetter);
            }
            bindOtherInfo(holder.itemView, R.id.bookOtherInfo, style, item, imageGetter);

            // A null tag means no background has been shown yet for this holder, so the load below
            // runs again on later binds until one succeeds or falls back.
            if (holder.tagView.getTag() == null) {
                // Measures at most the screen width with an unbounded height, so the crop ratio is
                // known before the row has been laid out.
                holder.itemView.measure(View.MeasureSpec.makeMeasureSpec(context.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                final int width = holder.itemView.getMeasuredWidth(), height = holder.itemView.getMeasuredHeight();
                imageGetter.pullDrawable(context, style.img, BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.DEFAULT), null, new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap src) {
                        Bitmap bmp = Bitmap.createBitmap(src);
                        // The crop ratio is width over height. For example, a 1080×540 measured
                        // row gives 2.0.
                        BitmapProcessor topCrop = new TopCropProcessor((float) width / (float) height, width / 4, 1.0f);
                        bmp = topCrop.process(bmp);
                        // If cropping yields null, null goes back to the pullover and is not
                        // blurred.
                        if (bmp == null) return null;
                        BitmapProcessor blur = new BlurProcessor(20, true);
                        return blur.process(bmp);
                    }
                }, new IDrawablePullover.PullCallbackAdapter() {
                    @Override
                    public void onBitmapLoaded(int type, Bitmap bmp, String url) {
                        // A null bitmap falls back to the default detail background through
                        // onExtraResult.
                        if (bmp == null)
                            onExtraResult(url, 0, "");
                        else {
                            final Drawable tmp = new BitmapDrawable(context.getResources(), bmp);
                            showDrawable(tmp);
                        }
                    }

                    @Override
                    public void onExtraResult(String url, final int type, String extraResult) {
                        // Whatever url, type or extra result arrives, the default detail
                        // background is shown.
                        final Drawable tmp = context.getResources().getDrawable(R.drawable.default_detail_book_bg);
                        showDrawable(tmp);
                    }

                    // The tag is set first, so any later bind skips the reload. Alpha starts at 0,
                    // so the new background is invisible until the listener below raises it.
                    private void showDrawable(final Drawable tmp) {
                        holder.tagView.setTag(tmp);
                        tmp.setAlpha(0);
                        ViewUtils.setBackground(holder.itemView, tmp);
                        // The registered listener copies each Integer it receives into the
                        // drawable's alpha. Starting from 0, a value of 255 makes the background
                        // fully opaque.
                        c.f.a.q anim = c.f.a.q.d0(0, 255);
                        anim.F(new c.f.a.q.g() {
                            @Override
                            public void onAnimationUpdate(c.f.a.q animation) {
                                int value = ((Integer) animation.N()).intValue();
                                tmp.setAlpha(value);
                            }
                        });
                        anim.r();
                    }
                });
            }
        }
    }

    @Override
    protected WebDetailHolder createHolder(Context context, View itemView) {
        // Runs once per inflated row. It sets the top padding and the selector background, and
        // keeps the existing left, right and bottom padding.
        WebDetailHolder holder = new WebDetailHolder();
        holder.itemView = itemView;
        // 顶部留出标题栏与导航栏的高度
        int paddingTop = (int) (context.getResources().getDimension(R.dimen.syt_top_bar_height)
                + SmartBarUtils.getNavigationBarPaddingTop(context)) + AppUtils.getFrameDpInt(13.0f);
        View rootView = holder.itemView;
        rootView.setPadding(rootView.getPaddingLeft(), paddingTop, holder.itemView.getPaddingRight(), holder.itemView.getPaddingBottom());
        holder.itemView.setBackgroundResource(R.drawable.bg_style_item_selector);
        // 用于记录背景图是否已加载
        holder.tagView = new View(context);
        return holder;
    }

    /**
     * Expects prices to hold the old-price marker, then the new-price marker, then a trailing
     * "<font" fragment. If any of these is missing, or they are out of order, substring throws
     * StringIndexOutOfBoundsException.
     */
    private void bindPriceIcons(View rootView, final int oldPrice, final int newPrice, final int priceText, String prices, IDrawablePullover imageGetter) {
        Context context = rootView.getContext();

        if (rootView == null || oldPrice == 0 || newPrice == 0 || imageGetter == null) {
            return;
        }
        // The old icon source runs from the last old-price marker up to the last new-price marker,
        // so the marker text itself is included in it.
        String oldPriceUrl = prices.substring(prices.lastIndexOf(context.getResources().getString(R.string.batch_buy_old_price)), prices.lastIndexOf
                (context.getResources().getString(R.string.batch_buy_new_price)));
        String newPricePart = prices.substring(prices.lastIndexOf(context.getResources().getString(R.string.batch_buy_new_price)));
        // The text from the last "<font" to the end becomes the HTML price text. Removing that
        // text from the new part leaves the new icon source.
        String newPriceString = newPricePart.substring(newPricePart.lastIndexOf("<font"));
        String newPriceUrl = newPricePart.replace(newPriceString,"");

        final IconView oldPriceView = (IconView) rootView.findViewById(oldPrice);
        final IconView newPriceView = (IconView) rootView.findViewById(newPrice);
        final TextView tagView = (TextView) rootView.findViewById(priceText);

        // Each of the three views is optional, and each one that is found is made visible.
        if (oldPriceView != null) {
            oldPriceView.setVisibility(View.VISIBLE);
            oldPriceView.setDrawablePullover(imageGetter);
            oldPriceView.setLabelColor(Color.WHITE, Color.WHITE);
            oldPriceView.setLabelTextSize(LABEL_SIZE);
            oldPriceView.setIconShape(AppUtils.getFrameDpInt(ICON_SIZE), AppUtils.getFrameDpInt(ICON_SIZE));
            oldPriceView.setIcon(oldPriceUrl);
        }

        if (newPriceView != null) {
            newPriceView.setVisibility(View.VISIBLE);
            newPriceView.setDrawablePullover(imageGetter);
            newPriceView.setLabelColor(Color.WHITE, Color.WHITE);
            newPriceView.setLabelTextSize(LABEL_SIZE);
            newPriceView.setIconShape(AppUtils.getFrameDpInt(ICON_SIZE), AppUtils.getFrameDpInt(ICON_SIZE));
            newPriceView.setIcon(newPriceUrl);
        }

        if (tagView != null){
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(Html.fromHtml(newPriceString));
            tagView.setTextSize(LABEL_SIZE);
        }
    }

    private void bindCover(View rootView, final int coverViewId, String imageUri, String imageMarkUri, IDrawablePullover imageGetter) {
        // With no image URI the cover view is left as it is.
        if (rootView == null || coverViewId == 0 || imageUri == null) {
            return;
        }
        StyleBookCoverView coverView = (StyleBookCoverView) rootView.findViewById(coverViewId);
        coverView.setCoverStyleWithoutShadow(BookCoverLayout.CoverStyle.LARGER);
        coverView.setDrawablePullover(imageGetter);
        coverView.setDefaultBookCoverResId(R.drawable.shelf_default_cover1);
        coverView.setImageUrl(imageUri);
        coverView.setMaskImageUrl(imageMarkUri);
        // The cover uses the larger style without a shadow, shelf_default_cover1 as the
        // placeholder, the mask URL on top, and no pressed-state selector.
        coverView.setIsNeedImageSelector(false);
    }

    /**
     * The cursor is hidden whenever the view exists, even when there is no info text. Otherwise
     * the normalized HTML is shown with clickable links.
     */
    private void bindOtherInfo(View rootView, final int otherInfo, final ProtocolData.PortalItem_Style8 style
            , final FormChildItem item, IDrawablePullover imageGetter) {
        String otherInfoString = style.bookOtherInfo;

        if (rootView == null || otherInfo == 0) {
            return;
        }

        TextView textView = (TextView) rootView.findViewById(otherInfo);
        if (textView != null) {
            // 去掉光标
            textView.setCursorVisible(false);
        }

        if (TextUtils.isEmpty(otherInfoString) || textView == null) {
            return;
        }

        // 设置html为可点击形式
        ViewHelper.setLinkText(rootView.getContext(), textView, StyleHelper.normalizeHtml(otherInfoString),
                new SimpleUrlSpan.OnUrlClickListener() {
                    @Override
                    public void onClick(String url, View view) {
                        // Each clicked link forwards its url, with the DETAIL_WEB form style, the
                        // style and item.form, to StyleClickBinder.
                        StyleClickBinder.bindClickWithLabel(view, null, NdDataConst.FormStyle.DETAIL_WEB, style, item.form, url);
                    }
                },
                -1);
    }

    private void bindScore(View rootView, final int scoreId, final String score) {
        if (rootView == null || scoreId == 0) {
            return;
        }
        TextView scoreView = (TextView) rootView.findViewById(scoreId);
        if (!TextUtils.isEmpty(score) && scoreView != null) {
            // Rounds to one decimal. For example, "7.86" gives 78.6, which rounds to 79 and
            // becomes "7.9", and "8" is shown as "8.0". Text that is not a number throws
            // NumberFormatException.
            scoreView.setText(Math.round(Float.parseFloat(score) * 10) / 10.0f + "");
        }
    }

    private void bindStar(View rootView, final int level, final String score) {
        if (rootView == null || level == 0) {
            return;
        }
        RatingBar levelView = (RatingBar) rootView.findViewById(level);

        if (!TextUtils.isEmpty(score) && levelView != null) {
            // The raw float from the string is passed straight to the rating bar.
            levelView.setRating(Float.parseFloat(score));
        }
    }

    private void bindLevelImage(View rootView, final int levelImgView, String levelIcon, IDrawablePullover imageGetter) {
        if (rootView == null || levelImgView == 0) {
            return;
        }
        ImageView levelImage = (ImageView) rootView.findViewById(levelImgView);
        String url = "";

        if (!TextUtils.isEmpty(levelIcon)) {
            // 处理 &nbsp;<img src='xxx'/>
            url = levelIcon.replace("&nbsp;", "").replace("<img src='", "").replace("'/>", "");
        }
        imageGetter.pullForImageView(url, levelImage);
    }

    /**
     * verifyText is not read. An empty tagValue leaves whatever text the view already had.
     */
    private void bindText(View rootView, final int tagId, String tagValue, String verifyText) {
        if (rootView == null || tagId == 0 ) {
            return;
        }

        TextView textView = (TextView) rootView.findViewById(tagId);
        if (!TextUtils.isEmpty(tagValue) && textView != null) {
            textView.setText(tagValue);
        }
    }

    private void bindVipPanel(View rootView,final ProtocolData.VipLabelInfo vipLabelInfo) {
        View vipPanel = rootView.findViewById(R.id.vip_panel);

        if (vipPanel == null){
            return ;
        }

        // The panel is shown only for a non-VIP label that has a non-empty title.
        boolean isVisible = (vipLabelInfo != null && !vipLabelInfo.isVip && !StringUtil.isEmpty(vipLabelInfo.title));

        vipPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            TextView name = (TextView)rootView.findViewById(R.id.vip_title);
            TextView action = (TextView)rootView.findViewById(R.id.vip_action);
            name.setText(vipLabelInfo.title);
            action.setText(vipLabelInfo.subTitle);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // When AppUtils.isFrameEnabled refuses this view, the click is only tracked
                    // and no action is taken.
                    if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // The report is sent before the action is dispatched.
                    new ReportSender.ReportBuilder("Click").setSerial1("90010400").setField3("1").send();

                    item.styleCallback.onStyleClick(NdDataConst.FormStyle.DETAIL_WEB, vipLabelInfo.ndaction, v, null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Unlike bindVipPanel, visibility here does not depend on isVip. The whole panel is clickable.
     * The view found by R.id.action gets the stroked background and subTitle, and the one found by
     * R.id.title gets title.
     */
    private void bindBonusCard(View rootView,final ProtocolData.BonusCardLabelInfo vipLabelInfo) {
        Context context = rootView.getContext();
        View vipPanel = rootView.findViewById(R.id.vip_panel_2);

        if (vipPanel == null){
            return ;
        }

        boolean isVisible = (vipLabelInfo != null && !StringUtil.isEmpty(vipLabelInfo.title));

        vipPanel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible) {
            TextView name = (TextView)vipPanel.findViewById(R.id.action);
            TextView action = (TextView)vipPanel.findViewById(R.id.title);

            ViewCompat.setBackground(name, DrawableFactory.createStrokedRoundRect(context, Color.parseColor("#c27819"), 0,
                    0, AppUtils.getFrameDpInt(9)));

            action.setText(vipLabelInfo.title);
            name.setText(vipLabelInfo.subTitle);
            vipPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (!AppUtils.isFrameEnabled(v.hashCode(), 1000)) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    new ReportSender.ReportBuilder("Click").setSerial1("90010400").setField3("1").send();

                    item.styleCallback.onStyleClick(NdDataConst.FormStyle.DETAIL_WEB, vipLabelInfo.ndaction, v, null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    private void bindPriceIcon(View rootView, final int priceView, String priceIcon, IDrawablePullover imageGetter) {

        // The call does nothing without a root view, a view id or a pullover.
        if (rootView == null || priceView == 0 || imageGetter == null) {
            return;
        }

        final IconView view = (IconView) rootView.findViewById(priceView);
        if (view != null) {
            view.setDrawablePullover(imageGetter);
            view.setLabelColor(Color.WHITE, Color.WHITE);
            view.setLabelTextSize(LABEL_SIZE);
            view.setIconShape(AppUtils.getFrameDpInt(ICON_SIZE), AppUtils.getFrameDpInt(ICON_SIZE));
            view.setIcon(priceIcon);
        }
    }
}
