/*
 * Binds priced options into list rows. Each row shows a name, a discount badge, a coin price with
 * any original price struck through, and a rounded background whose fill, stroke and text color
 * depend on whether the option is enabled and default. Rows are restyled for the current
 * night-mode setting on every bind, and the item click listener is attached as each row view is
 * created.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.os.ViewUtils;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class MulityInfoAdapter extends ViewHolderAdapter<ProtocolData.MulityWMLInfo, MulityInfoAdapter.MulityInfoViewHolder> {

    private View.OnClickListener clickListener;

    public MulityInfoAdapter(Context context) {
        super(context);
    }

    @Override
    protected MulityInfoViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflate(R.layout.mulity_info_item);
        // Only rows created after setOnItemClickListener get the listener, so it must be set
        // before the list builds its rows.
        if (clickListener != null) {
            view.setOnClickListener(clickListener);
        }
        return new MulityInfoViewHolder(view);
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public static class MulityInfoViewHolder extends ViewHolderAdapter.ViewHolder<ProtocolData.MulityWMLInfo> {

        TextView nameText;
        TextView discountText;
        TextView coinText;
        View bgView;

        public MulityInfoViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.id_text);
            discountText = itemView.findViewById(R.id.id_tip);
            coinText = itemView.findViewById(R.id.msg);
            bgView = itemView.findViewById(R.id.bg);
        }

        @Override
        public void bindData(ProtocolData.MulityWMLInfo info) {
            boolean night = ReadSettings.getInstance().isNightMode();
            // Tagged child views receive 1 in day mode and 0 in night mode.
            ViewTagBinder.applyTagsRecursive(view, !night ? 1 : 0);

            // 设置折扣试背景
            ViewCompat.setBackground(discountText, ReadDrawableFactory.createRedBadgeDrawable(getContext(), AppUtils.getFrameDpInt(7)));

            // 设置标题
            nameText.setText(info.name);

            // 折扣设置
            discountText.setText(info.discount);

            // 设置消费的钱
            boolean visable = info.coin > 0;
            coinText.setVisibility(visable ? View.VISIBLE : View.GONE);
            boolean enabled = info.isEnable();
            boolean typsetChinese = ResourceUtil.getBoolean2(R.bool.typeset_chinese);
            if (visable) {
                String left = ResourceUtil.getString(R.string.left_half_bracket);
                String right = ResourceUtil.getString(R.string.right_half_bracket);
                String coinStr = String.valueOf(info.coin);
                // An original price counts only when it is positive and differs from the current
                // one. With coin 80, origin 100 and brackets ( and ), the text is 80(100) followed
                // by the coins word. The strike then runs from just after the left bracket up to
                // the right bracket, covering 100.
                boolean hasOriginCoin = info.origin_Coin > 0 && info.origin_Coin != info.coin;
                if (hasOriginCoin) {
                    coinStr = coinStr + left + info.origin_Coin + right;
                } else if (!typsetChinese) {
                    coinStr = coinStr + " ";
                }

                coinStr += ResourceUtil.getString(R.string.coins);

                if (hasOriginCoin) {
                    SpannableString spannableString = new SpannableString(coinStr);
                    StrikethroughSpan span = new StrikethroughSpan();
                    int lastIndex = coinStr.indexOf(left) + 1;
                    spannableString.setSpan(span, lastIndex, coinStr.indexOf(right), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    coinText.setText(spannableString);
                } else {
                    coinText.setText(coinStr);
                }

                // Disabled options show their price at 30% opacity.
                coinText.setAlpha(enabled ? 1f : 0.3f);
            }
            // The badge is hidden for an empty discount or the string 0.
            discountText.setVisibility(StringUtil.isEmpty(info.discount) || "0".equals(info.discount) ? View.GONE : View.VISIBLE);

            // 背景
            int tx_color = ReadSettings.getInstance().getTextColor();
            // The default stroke is 0.5 dp. An enabled default option gets a 0.8 dp stroke in its
            // own color and a different fill. A disabled option fades the name color to 20% alpha
            // over its own fill.
            int strokeSize = AppUtils.getFrameDpInt(0.5f);
            String stroke_color = "#19000000";
            String bg_color;
            if (enabled) {
                if (info.isDefault) {
                    strokeSize = AppUtils.getFrameDpInt(0.8f);
                }

                bg_color = info.isDefault ? "#19f5f5f5" : "#19ffffff";
                if (info.isDefault) {
                    stroke_color = "#7492ee";
                }
            } else {
                tx_color = ColorStateUtils.withAlpha(tx_color, 0.2f);
                bg_color = "#19666666";
            }

            int solidColor = Color.parseColor(bg_color);
            int strokeColor = Color.parseColor(stroke_color);
            // The rounded background has a 22 dp corner radius.
            Drawable drawable = DrawableFactory.createStrokedRoundRect(getContext(), solidColor, strokeColor, strokeSize, AppUtils.getFrameDpInt(22));
            ViewUtils.setBackgroundDrawable(bgView, drawable);
            nameText.setTextColor(tx_color);
        }
    }
}
