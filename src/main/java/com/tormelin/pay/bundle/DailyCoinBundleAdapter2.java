/*
 * Binds coin bundle items to grid cells for the bundle screen. Each holder is built from one
 * layout, and every bind sets the shared click listener on the buy button. The holder's bindData
 * then styles the cell by item type, loads the icon and coin images, and decides which of the
 * total, expiry, buy and extra-reward parts are visible. The buy button carries its item as a tag,
 * and the click listener reads that tag to learn which bundle was tapped.
 */
package com.tormelin.pay.bundle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.ImageDensity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData.ChargeBonus_3708;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.html.HtmlPreprocessor;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class DailyCoinBundleAdapter2 extends AbsRecycleViewAdapter<ChargeBonus_3708, DailyCoinBundleAdapter2.BundleViewHolder>{

    /**
     * Read at bind time, so a listener set after cells are bound reaches only the cells bound
     * later.
     */
    private View.OnClickListener clickListener;

    public DailyCoinBundleAdapter2(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(BundleViewHolder viewHolder, ChargeBonus_3708 data, int position, int viewType) {
        super.onBindViewHolder(viewHolder, data, position, viewType);
        // Assigned on every bind, so a recycled holder always carries the current listener.
        viewHolder.buyButton.setOnClickListener(clickListener);
    }

    @NonNull
    @Override
    public BundleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every cell inflates the same layout whatever the viewType.
        return new BundleViewHolder(inflateView(R.layout.item_daily_coin_bundle_2, parent));
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    static class BundleViewHolder extends AbsRecycleViewHolder<ChargeBonus_3708>{

        ImageView iconView;
        TextView bgBonusView;
        TextView buyButton;
        TextView titleView;
        View bgBuyView;

        TextView coinsTotalView;
        TextView coinsTotalMsgView;

        View groupView;
        TextView titleExpireView;
        TextView expireView;
        ImageView coin1View;
        TextView valueView;
        ImageView coin2View;
        TextView value2View;
        ImageView coin3View;
        TextView value3View;

        public BundleViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.icon);
            bgBonusView = itemView.findViewById(R.id.bg_bonus);
            buyButton = itemView.findViewById(R.id.buy);
            titleView = itemView.findViewById(R.id.title);
            bgBuyView = itemView.findViewById(R.id.bg_buy);

            coinsTotalView = itemView.findViewById(R.id.coins_total);
            coinsTotalMsgView = itemView.findViewById(R.id.coins_total_msg);
            groupView = itemView.findViewById(R.id.group_2);
            titleExpireView = itemView.findViewById(R.id.title_expire);
            expireView = itemView.findViewById(R.id.expire);

            coin1View = itemView.findViewById(R.id.coin1);
            valueView = itemView.findViewById(R.id.value);

            coin2View = itemView.findViewById(R.id.coin2);
            value2View = itemView.findViewById(R.id.value2);

            coin3View = itemView.findViewById(R.id.coin3);
            value3View = itemView.findViewById(R.id.value3);

            // The white rounded background of the buy area does not depend on the item, so it is
            // built once per holder rather than on each bind.
            ViewCompat.setBackground(bgBuyView, DrawableFactory.createStrokedRoundRect(itemView.getContext(), Color.WHITE, 0,0, AppUtils.getFrameDpInt(12.0f)));
        }

        @Override
        public void bindData(ChargeBonus_3708 item, int position) {
            Context context = itemView.getContext();
            // Type 3 selects the alternative plus drawables and text colors for the whole cell;
            // every other type uses the default set.
            boolean bonusPlus = (item.type == 3);

            bgBonusView.setBackgroundResource(bonusPlus ? R.drawable.bg_coin_bundle_bonus_plus : R.drawable.bg_coin_bundle_bonus);
            buyButton.setBackgroundResource(bonusPlus ? R.drawable.bg_coin_bundle_buy_plus : R.drawable.bg_coin_bundle_buy);
            itemView.setBackgroundResource(bonusPlus ? R.drawable.bg_coin_bundle2_plus : R.drawable.bg_coin_bundle2);
            coinsTotalView.setTextColor(Color.parseColor(bonusPlus ? "#ff8c73" : "#808bf5"));
            coinsTotalMsgView.setTextColor(Color.parseColor(bonusPlus ? "#ff8c73" : "#808bf5"));
            titleExpireView.setTextColor(Color.parseColor(bonusPlus ? "#ff8c73" : "#6672cc"));
            expireView.setTextColor(Color.parseColor(bonusPlus ? "#ff8c73" : "#6672cc"));

            DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item.imgUrl), iconView);

            // An empty btnName hides the button here; its visibility is set again below once the
            // expiry state is known.
            boolean needBuy = !StringUtil.isEmpty(item.btnName);
            buyButton.setVisibility(needBuy ? View.VISIBLE : View.GONE);
            if(needBuy){
                buyButton.setText(SpannableUtil.applyNumberSpansIndexed(context, item.btnName, 1.7f, Color.WHITE, Typeface.BOLD));
            }
            titleView.setText(item.title);
            // This tag is the only link from the tapped button back to its bundle in the
            // activity's click listener.
            buyButton.setTag(R.id.style_click_wrap_data, item);

            // The texts are set only when allGetCoins is present; otherwise these views may keep a
            // recycled item's old text, but the visibility rules below hide them.
            if(!StringUtil.isEmpty(item.allGetCoins)){
                // The raw total is preprocessed and formatted before the number spans with factor
                // 1.3f are applied.
                coinsTotalView.setText(SpannableUtil.applyNumberSpans(context, ContentFormatter.format(HtmlPreprocessor.preprocess(item.allGetCoins)), 1.3f));
                coinsTotalMsgView.setText(item.allGetCoinsRemark);
            }
            // A non-empty expireTime switches the cell to expiry mode, which hides the totals and
            // the buy button and shows the formatted expiry date. For example, an item that has
            // btnName, allGetCoins and expireTime all set shows only the two expiry rows.
            boolean expiredFlag = !StringUtil.isEmpty(item.expireTime);

            coinsTotalView.setVisibility((expiredFlag || StringUtil.isEmpty(item.allGetCoins)) ? View.GONE : View.VISIBLE);
            coinsTotalMsgView.setVisibility((expiredFlag || StringUtil.isEmpty(item.allGetCoins)) ? View.GONE : View.VISIBLE);
            buyButton.setVisibility((expiredFlag || !needBuy) ? View.GONE : View.VISIBLE);
            expireView.setVisibility(expiredFlag ? View.VISIBLE : View.GONE);
            titleExpireView.setVisibility(expiredFlag ? View.VISIBLE : View.GONE);
            if(expiredFlag) {
                expireView.setText(AppUtils.formatDate(item.expireTime, true));
            }

            // The extra-reward group is visible only when atOnceGetAwartCoin is present, and its
            // value and second coin image are set only in that case.
            boolean additionalFlag = !StringUtil.isEmpty(item.atOnceGetAwartCoin);
            groupView.setVisibility(!additionalFlag ? View.GONE : View.VISIBLE);
            if(additionalFlag){
                value2View.setText(String.valueOf(item.atOnceGetAwartCoin));
                DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item.atOnceGetAwartCoinImgUrl), coin2View);
            }

            // The first and third coin rows are filled on every bind, whatever the flags above.
            valueView.setText(String.valueOf(item.atOnceGetCoins));
            DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item.atOnceGetCoinsImgUrl), coin1View);

            value3View.setText(String.valueOf(item.dailyGetCoins));
            DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item.dailyGetCoinsImgUrl), coin3View);
        }
    }
}
