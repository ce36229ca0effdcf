/*
 * Binds bonus bundle pages for a ViewPager2 and also serves as that pager's page transformer. The
 * view holder sets the tip, the coin count and the buy button's ChargeBonus tag. After the base
 * binding, onBindViewHolder adds the click listener, the shadow background, the HTML reward texts
 * and a colour scheme chosen from night mode and whether the bonus type is 3. The four setters
 * only store values that are read at bind time, so a change shows only on views bound afterwards.
 * transformPage scales and shifts pages according to their offset from the centre.
 */
package com.tormelin.pay.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.bookread.text.readfile.DailyRewardPanel;
import com.tormelin.bookread.text.readfile.ViewPage;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.HtmlTextHelper;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class DailyCoinBundleAdapter extends AbsRecycleViewAdapter<ProtocolData.ChargeBonus, DailyCoinBundleAdapter.DailyCoinBundleViewHolder> implements ViewPager2.PageTransformer {

    /**
     * Set on every buy button at bind time; the button's tag tells the listener which bonus was
     * tapped.
     */
    private View.OnClickListener clickListener;
    /**
     * Notified through onReady when images inside the HTML reward texts finish loading; while it
     * is null, no image listener is passed at all.
     */
    private ViewPage.Callback pageListener;

    private boolean nightMode = false;//夜间模式
    /**
     * When true, item roots lose their shadow background.
     */
    private boolean compactMode;//紧凑模式

    public DailyCoinBundleAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(DailyCoinBundleViewHolder viewHolder, ProtocolData.ChargeBonus item, int position, int dataPosition) {
        super.onBindViewHolder(viewHolder, item, position, dataPosition);

        viewHolder.viewBinding.buyButton.setOnClickListener(clickListener);

        // Type 3 selects the isMonthly variant of every background and colour below.
        boolean isMonthly = item.type == 3;
        if (compactMode) {
            viewHolder.viewBinding.root.setBackgroundResource(0);
        } else {
            viewHolder.viewBinding.root.setBackgroundResource(isMonthly ? R.drawable.bg_shadow_monthly_orange : R.drawable.bg_shadow_monthly_blue);
        }
        int gap = AppUtils.getFrameDpInt(13);
        // One listener is shared by both text views, and it rereads pageListener when it fires, so
        // a listener cleared in the meantime is not called.
        HtmlTextHelper.OnImageLoadedListener onImageLoadedListener = pageListener == null ? null : new HtmlTextHelper.OnImageLoadedListener() {
            @Override
            public void onLoaded() {
                if (pageListener != null)
                    pageListener.onReady();
            }
        };
        HtmlTextHelper.setHtmlTextWithListener(item.atOnceGet, viewHolder.viewBinding.getOnceText, gap, gap, onImageLoadedListener);
        HtmlTextHelper.setHtmlTextWithListener(item.dailyGet, viewHolder.viewBinding.getDailyText, gap, gap, onImageLoadedListener);

        // Both branches set the same attributes on the same views, so a recycled holder never
        // keeps colours from the other mode or type.
        if (nightMode) {
            //根据奖励，决定背景
            viewHolder.viewBinding.bgImage.setImageResource(isMonthly ? R.drawable.bg_coin_bundle_plus_night : R.drawable.bg_coin_bundle_night);
            viewHolder.viewBinding.rightTopText.setBackgroundResource(isMonthly ? R.drawable.bg_coin_bundle_conner_plus_night : R.drawable.bg_coin_bundle_conner_night);
            viewHolder.viewBinding.rightTopText.setTextColor(Color.parseColor(isMonthly ? "#a0958f" : "#bbb392"));

            viewHolder.viewBinding.getOnceText.setTextColor(Color.parseColor(isMonthly ? "#e6a49487" : "#6f5735"));

            viewHolder.viewBinding.getDailyText.setTextColor(Color.parseColor(isMonthly ? "#e6a49487" : "#6f5735"));

            viewHolder.viewBinding.coinsText.setTextColor(Color.parseColor(isMonthly ? "#b19b8c" : "#664524"));

            viewHolder.viewBinding.buyButton.setTextColor(Color.parseColor(isMonthly ? "#b32a2932" : "#b390572c"));
            // The title is styled by SpannableUtil with factor 1.7 and an accent colour that
            // differs from the plain text colour.
            viewHolder.viewBinding.buyButton.setText(SpannableUtil.applyNumberSpansAt(
                    context,
                    item.btnTitle,
                    1.7f,
                    Color.parseColor(isMonthly ? "#2a2932" : "#90572c")
            ));
            // The button background is a three-colour left-to-right gradient with a 16dp frame
            // value, and it is rebuilt on every bind.
            GradientDrawable gradientDrawable = DrawableFactory.createGradientDrawableStroked(context,
                    new int[]{
                            Color.parseColor(isMonthly ? "#b0917c" : "#c9c4ab"),
                            Color.parseColor(isMonthly ? "#a98a71" : "#c2bfab"),
                            Color.parseColor(isMonthly ? "#a48569" : "#bcbcaa"),
                    },
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    0,
                    0,
                    AppUtils.getFrameDpInt(16)
            );
            // Replaces any earlier background so that mode switches take effect on recycled views.
            ViewCompat.setBackground(viewHolder.viewBinding.buyButton, gradientDrawable);
        } else {
            //根据奖励，决定背景
            viewHolder.viewBinding.bgImage.setImageResource(isMonthly ? R.drawable.bg_coin_bundle_plus : R.drawable.bg_coin_bundle);
            viewHolder.viewBinding.rightTopText.setBackgroundResource(isMonthly ? R.drawable.bg_coin_bundle_conner_plus : R.drawable.bg_coin_bundle_conner);
            viewHolder.viewBinding.rightTopText.setTextColor(Color.parseColor(isMonthly ? "#efe0d2" : "#fff8d8"));

            viewHolder.viewBinding.getOnceText.setTextColor(Color.parseColor(isMonthly ? "#e6fae0c6" : "#e6997142"));

            viewHolder.viewBinding.getDailyText.setTextColor(Color.parseColor(isMonthly ? "#e6fae0c6" : "#e6997142"));

            viewHolder.viewBinding.coinsText.setTextColor(Color.parseColor(isMonthly ? "#fae0c6" : "#7b3f19"));

            viewHolder.viewBinding.buyButton.setTextColor(Color.parseColor(isMonthly ? "#b32a2932" : "#b3c38142"));
            viewHolder.viewBinding.buyButton.setText(SpannableUtil.applyNumberSpansAt(
                    context,
                    item.btnTitle,
                    1.7f,
                    Color.parseColor(isMonthly ? "#2a2932" : "#c38142")
            ));
            GradientDrawable gradientDrawable = DrawableFactory.createGradientDrawableStroked(context,
                    new int[]{
                            Color.parseColor(isMonthly ? "#fad2aa" : "#fffae1"),
                            Color.parseColor(isMonthly ? "#f6c899" : "#fffce9"),
                            Color.parseColor(isMonthly ? "#e7c29d" : "#fffdf1"),
                    },
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    0,
                    0,
                    AppUtils.getFrameDpInt(16)
            );
            ViewCompat.setBackground(viewHolder.viewBinding.buyButton, gradientDrawable);
        }
    }

    @NonNull
    @Override
    public DailyCoinBundleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DailyCoinBundleViewHolder(
                inflateView(
                        R.layout.item_daily_coin_bundle, parent
                )
        );
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //设置夜间模式
    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }

    //设置紧凑模式，紧凑模式没有背景阴影
    public void setCompactMode(boolean compact) {
        this.compactMode = compact;
    }

    public void setPageListener(ViewPage.Callback pageListener) {
        this.pageListener = pageListener;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        // 设置移动效果为负的，确保页面间紧邻
        page.setTranslationX(-1.5f * AppUtils.getFrameDpInt(24) * position);

        // 设置缩放效果
        float scale = getItemCount() > 1 ? 0.9f : 1f;
        page.setScaleX(scale);
        page.setScaleY(scale);

        // 设置缩放的中心点，确保缩放的效果不会影响对齐
        page.setPivotX(page.getWidth() / 2);
        page.setPivotY(page.getHeight() / 2);
    }

    /**
     * Binds the DailyRewardPanel once per created view; later binds only update its contents.
     */
    static class DailyCoinBundleViewHolder extends AbsRecycleViewHolder<ProtocolData.ChargeBonus> {

        View buttonView;
        DailyRewardPanel viewBinding;

        public DailyCoinBundleViewHolder(View itemView) {
            super(itemView);
            this.buttonView = itemView;

            this.viewBinding = new DailyRewardPanel();
            this.viewBinding.bindViews(buttonView);
        }

        @Override
        public void bindData(ProtocolData.ChargeBonus item, int position) {
            Context context = itemView.getContext();

            viewBinding.rightTopText.setText(item.tip);
            viewBinding.coinsText.setText(SpannableUtil.applyIntegerSpansAt(
                    context,
                    item.allGetCoins,
                    1.5f,
                    0
            ));

            // This tag is what CoinShopActivity's click listener reads to know which bonus to pay
            // for.
            viewBinding.buyButton.setTag(R.id.style_click_wrap_data, item);
        }
    }
}
