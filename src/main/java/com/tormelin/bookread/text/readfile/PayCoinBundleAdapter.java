/*
 * Shows coin bundles of ProtocolData.ChargeItem_3707 as rows, each with a buy button, a coin
 * amount, an optional bonus text and an optional percentage badge. Every bind reads day or night
 * mode and the text colour from ReadSettings, so rebinding a row applies the current theme. The
 * adapter attaches its button listener to the buy button on each bind. It also stores the bound
 * item in the button's tag, where that listener can read it back.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/**
 * Rows are bound through AbsRecycleViewAdapter, whose onBindViewHolder override here runs the base
 * binding first.
 */
public class PayCoinBundleAdapter extends AbsRecycleViewAdapter<ProtocolData.ChargeItem_3707, PayCoinBundleAdapter.ChapterPayCoinBundleViewHolder> {

    private View.OnClickListener buttonClickListener;

    public PayCoinBundleAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ChapterPayCoinBundleViewHolder holder, ProtocolData.ChargeItem_3707 item, int position, int itemViewType) {
        super.onBindViewHolder(holder, item, position, itemViewType);
        // The listener is attached on every bind, so a new listener from setButtonClickListener
        // reaches rows as soon as they are bound again.
        holder.buyView.setOnClickListener(buttonClickListener);
    }

    @NonNull
    @Override
    public ChapterPayCoinBundleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflate(R.layout.layout_chapter_pay_coin_bundle);
        return new ChapterPayCoinBundleViewHolder(view);
    }

    public void setButtonClickListener(View.OnClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * Declared as an inner class so that bindData can use the outer adapter's context.
     */
    public class ChapterPayCoinBundleViewHolder extends AbsRecycleViewHolder<ProtocolData.ChargeItem_3707> {
        public TextView buyView;
        public View bgView;
        public TextView coinsView;
        public View extraView;
        public TextView bonusView;
        public TextView bonusExtraView;
        public View panelExtraView;


        public ChapterPayCoinBundleViewHolder(View itemView) {
            super(itemView);

            Context context = itemView.getContext();
            buyView = itemView.findViewById(R.id.buy);
            bgView = itemView.findViewById(R.id.bg);
            coinsView = itemView.findViewById(R.id.coins);
            extraView = itemView.findViewById(R.id.extra);

            bonusView = itemView.findViewById(R.id.bonus);
            bonusExtraView = itemView.findViewById(R.id.bonus_extra);

            panelExtraView = itemView.findViewById(R.id.panel_extra);

            ReadSettings settings = ReadSettings.getInstance();
            // Colour id 0 is used in day mode and 1 at night. bindData applies the id again with
            // the mode that is current at that time.
            int normalTextColorId = settings.isDayMode() ? 0 : 1;

            ViewTagBinder.applyTagsRecursive(itemView, normalTextColorId);
        }

        @Override
        public void bindData(ProtocolData.ChargeItem_3707 item, int position) {
            ReadSettings settings = ReadSettings.getInstance();
            int textColor = settings.getTextColor();
            boolean dayMode = settings.isDayMode();
            Context context = PayCoinBundleAdapter.this.context;

            // Both gradient stops use the same colour, so the button gets an even fill in that
            // colour. It has no stroke and a 13 frame-dp corner radius.
            GradientDrawable buyViewBackground = DrawableFactory.createGradientDrawableStroked(context, new int[]{Color.parseColor(dayMode ? "#f96aab" : "#c75689"), Color.parseColor(dayMode?"#f96aab":"#c75689")}, GradientDrawable.Orientation.TOP_BOTTOM, 0, 0, AppUtils.getFrameDpInt(13.0f));
            ViewCompat.setBackground(buyView, buyViewBackground);

            ViewCompat.setBackground(bgView, DrawableFactory.createRoundRect(context, Color.parseColor(dayMode ? "#08000000" : "#2c2c2c"), AppUtils.getFrameDpInt(8.0f)));

            // New drawables are created on every bind, so the current theme is applied each time.
            GradientDrawable bonusExtraBackground = DrawableFactory.createStrokedRoundRect(context,Color.parseColor(dayMode?"#1aff2e43":"#ccf5e8ef"), 0, 0, AppUtils.getFrameDpInt(6.0f));
            ViewCompat.setBackground(bonusExtraView, bonusExtraBackground);

            SpannableUtil.SpanStyle spanStyle = new SpannableUtil.SpanStyle();
            // Number runs in the detail text get style type 1 and are scaled to 1.35 times the
            // text size.
            spanStyle.styleType = 1;
            spanStyle.sizeScale = 1.35f;

            coinsView.setTextColor(textColor);
            coinsView.setText(SpannableUtil.applyNumberSpansWith(item.detail, spanStyle));

            boolean bonus = !StringUtil.isEmpty(item.extStr);
            bonusView.setVisibility(bonus ? View.VISIBLE : View.GONE);
            if (bonus) {
                bonusView.setText(item.extStr);
            }

            extraView.setVisibility(item.isDefault ? View.VISIBLE : View.GONE);
            buyView.setText(item.title);

            // The bonus flag is reused here and now means the percentage is not empty.
            bonus = !StringUtil.isEmpty(item.percentage);
            bonusExtraView.setVisibility(bonus ? View.VISIBLE : View.GONE);
            if (bonus) {
                bonusExtraView.setText(item.percentage);
            }
            // A listener given buyView can get the bound item back from this tag id.
            buyView.setTag(R.id.style_click_wrap_data, item);

            // INVISIBLE rather than GONE keeps the panel's space when neither extStr nor
            // percentage has text.
            panelExtraView.setVisibility(bonus || !StringUtil.isEmpty(item.extStr) ? View.VISIBLE : View.INVISIBLE);

            int normalTextColorId = settings.isDayMode() ? 0 : 1;
            ViewTagBinder.applyTagsRecursive(itemView, normalTextColorId);
        }
    }
}
