/*
 * Shows list rows of ProtocolData.MulityWMLInfo entries, each with a name, a cost line and an
 * optional discount badge. The adapter passes its click listener and its selection-mode flag to
 * each holder when it creates that holder. The holder builds its backgrounds once, then on each
 * bind picks the normal or selection-mode drawables and colours from that flag. The cost line is
 * built from resource strings, with spaces only when the typeset_chinese flag is false. An
 * original price that differs from the cost is added after it with a strikethrough.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.ViewTagBinder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.ui.util.SpannableUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class MulityWMLInfoListAdapter extends AbsRecycleViewAdapter<ProtocolData.MulityWMLInfo,MulityWMLInfoListAdapter.MulityViewHolder> {
    /**
     * Read only in onCreateViewHolder, so a change reaches holders created after it, not existing
     * ones.
     */
    private boolean selectionMode = false;

    public MulityWMLInfoListAdapter(Context context) {
        super(context);
    }

    @Override
    public MulityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflate(R.layout.mulity_info_item_list);
        // The listener is attached when the view is created, so setItemClickListener must be
        // called before holders are created for them to receive it.
        view.setOnClickListener(itemClickListener);

        return new MulityViewHolder(view,this,selectionMode);
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    /**
     * Held until the next onCreateViewHolder; an existing row keeps the listener it was created
     * with.
     */
    private View.OnClickListener itemClickListener;

    @Override
    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public static class MulityViewHolder extends AbsRecycleViewHolder<ProtocolData.MulityWMLInfo> {
        GradientDrawable normalPercentBackground;
        GradientDrawable selectedPercentBackground;
        public Drawable normalBackground;
        public Drawable selectedBackground;
        public TextView percentView;

        private TextView titleView;
        private TextView descView;

        private boolean selectionMode;
        private MulityWMLInfoListAdapter adapter;

        /**
         * The selectionMode value is fixed for the life of this holder and decides which of the
         * prebuilt drawables bindData uses.
         */
        public MulityViewHolder(View itemView, MulityWMLInfoListAdapter adapter,boolean selectionMode) {
            super(itemView);

            this.selectionMode = selectionMode;
            int normalTextColorId = selectionMode ? 0 : 1;
            Context context = itemView.getContext();

            // Text colour id 0 is passed in selection mode and 1 otherwise; bindData applies the
            // same id again on every bind.
            ViewTagBinder.applyTagsRecursive(itemView, normalTextColorId);

            percentView = itemView.findViewById(R.id.percent);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.desc);

            normalPercentBackground = DrawableFactory.createRoundRect(context,Color.parseColor("#eb5b5b"), AppUtils.getFrameDpInt(4.0f));
            selectedPercentBackground = DrawableFactory.createRoundRect(context,Color.parseColor("#ff2e43"),AppUtils.getFrameDpInt(4.0f));

            selectedBackground = createBackground(context,true);
            normalBackground = createBackground(context,false);

            this.adapter = adapter;
        }

        /**
         * The flag picks one of two colour sets. A plain rounded rectangle and a stroked rounded
         * rectangle are both handed to DrawableFactory.createSelectedSelector.
         */
        private Drawable createBackground(Context context,boolean selected) {
            Drawable dw = DrawableFactory.createSelectedSelector(
                    DrawableFactory.createRoundRect(context, Color.parseColor(selected?"#f5f5f7":"#2c2c2c"), AppUtils.getFrameDpInt(8.0f)),
                    DrawableFactory.createStrokedRoundRect(context, Color.parseColor(selected?"#ebf0ff":"#494a4d"), Color.parseColor(selected?"#7492ee":"#455482"), AppUtils.getFrameDpInt(2.0f), AppUtils.getFrameDpInt(8.0f))
            );

            return dw;
        }

        @Override
        public void bindData(ProtocolData.MulityWMLInfo wmlInfo, int position) {
            ViewCompat.setBackground(itemView,this.selectionMode?selectedBackground:normalBackground);
            ViewCompat.setBackground(percentView,this.selectionMode?selectedPercentBackground:normalPercentBackground);

            int normalTextColorId = this.selectionMode ? 0 : 1;
            ViewTagBinder.applyTagsRecursive(itemView, normalTextColorId);

            // Selection comes from the adapter for this exact item, so the selector background
            // follows adapter.isSelected rather than the position.
            itemView.setSelected(adapter.isSelected(wmlInfo));
            titleView.setText(wmlInfo.name);

            // Builds label, cost and coin word. For coin 50 this gives "<label> 50 <coins>" in
            // spaced typesetting and "<label>50<coins>" when typeset_chinese is true.
            StringBuffer costSb = new StringBuffer(ResourceUtil.getString(R.string.usergrade_payment_cost));
            boolean useChineseSpacing = ResourceUtil.getBoolean2(R.bool.typeset_chinese);

            if (!useChineseSpacing) {
                costSb.append(" ");
            }

            costSb.append(wmlInfo.coin);

            if (!useChineseSpacing) {
                costSb.append(" ");
            }

            costSb.append(ResourceUtil.getString(R.string.coins));
            SpannableStringBuilder descString = new SpannableStringBuilder();
            // The numbers in the cost text are styled in the accent colour of the current mode.
            CharSequence coinString = SpannableUtil.applyStyledIntegerSpans(this.itemView.getContext(),costSb.toString(), Color.parseColor(this.selectionMode?"#ff2e43":"#eb5b5b"));
            descString.append(coinString);

            int originCoin = wmlInfo.origin_Coin;
            // The original price is shown only when it is positive and differs from the current
            // cost. For example, coin 30 with origin_Coin 50 appends a struck-through "50
            // <coins>".
            if (originCoin > 0 && wmlInfo.coin != originCoin) {
                if (!useChineseSpacing) {
                    descString.append(" ");
                }

                StringBuffer sb = new StringBuffer();
                sb.append(wmlInfo.origin_Coin);
                if (!useChineseSpacing) {
                    sb.append(" ");
                }
                sb.append(ResourceUtil.getString(R.string.coins));
                descString.append(SpannableUtil.applyStrikethrough(sb.toString()));
            }

            // With a cost of 0 or less, the whole description is hidden, though its text is still
            // set.
            descView.setVisibility(wmlInfo.coin > 0?View.VISIBLE:View.GONE);
            descView.setText(descString);

            // The badge is hidden for a null or empty discount and for the text "0"; any other
            // value is shown as given.
            boolean hasPercentage = !TextUtils.isEmpty(wmlInfo.discount) && !wmlInfo.discount.equalsIgnoreCase("0");
            percentView.setVisibility(hasPercentage?View.VISIBLE:View.GONE);
            percentView.setText(wmlInfo.discount);
        }
    }

}
