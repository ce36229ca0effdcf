/*
 * Binds charge items to grid cells so the user can pick a recharge amount. Each cell shows the
 * item's title with its bracketed detail on a second line, an optional extra line and an optional
 * tip badge. The cell and its button follow the adapter's selection state through their selected
 * flag. Selectors built in the holder's constructor switch the background and text colour when
 * that flag changes, so binding only has to set it.
 */
package com.tormelin.pay.money;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoneyPickItemAdapter extends AbsRecycleViewAdapter<ProtocolData.ChargeItem_3703, MoneyPickItemAdapter.ChoosePayTypeViewHolder> {

    static Pattern numberPattern = Pattern.compile("[0-9]+");
    /**
     * The middle part is greedy, so a match runs from the first opening bracket, ASCII or
     * full-width, to the last closing bracket, and one match can cover several bracketed groups.
     */
    static Pattern bracketPattern = Pattern.compile("[\\(|\uff08][\\w\\W]*[\\)|\uff09]");

    public MoneyPickItemAdapter(Context c) {
        super(c);
    }

    @Override
    public ChoosePayTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_money_pick, null);
        return new ChoosePayTypeNormalViewHolder(context, this, view);
    }

    @Override
    public int getItemViewType(int position) {
        // shopPayType only keeps holders of different pay types in separate recycle pools, because
        // onCreateViewHolder ignores the view type and builds the same normal holder for every
        // type.
        return getItem(position).shopPayType;
    }

    public static class ChoosePayTypeNormalViewHolder extends ChoosePayTypeViewHolder {

        public TextView button = null;

        Context context = null;

        private final AbsRecycleViewAdapter adapter;

        TextView tipView;

        /**
         * The layout's own tip background is kept here, so a recycled cell can go back to it after
         * an item with its own tipColor has replaced it.
         */
        private Drawable tipDefaultBackground;

        public ChoosePayTypeNormalViewHolder(final Context context, AbsRecycleViewAdapter adapter, View itemView) {
            super(itemView);
            this.context = context;
            this.adapter = adapter;
            button = (TextView) itemView.findViewById(R.id.choosemoney_gridview_item_btn);
            tipView = itemView.findViewById(R.id.charge_tip);
            tipDefaultBackground = tipView.getBackground();
            int unselectedStroke = 0xffe5e5e5;
            int selectedStroke = 0xff3399ff;

            int selectedBackground = 0xfff3f9ff;
            int normalBackground = 0xffffffFF;

            GradientDrawable selectedDrawable = DrawableFactory.createStrokedRoundRect(context, selectedBackground, selectedStroke, AppUtils.getFrameDpInt(1.0f), AppUtils.getFrameDpInt(3.0f));
            GradientDrawable normalDrawable = DrawableFactory.createStrokedRoundRect(context, normalBackground, unselectedStroke, AppUtils.getFrameDpInt(1.0f), AppUtils.getFrameDpInt(3.0f));
            Drawable drawable = DrawableFactory.createSelectedSelector(normalDrawable, selectedDrawable);
            ViewCompat.setBackground(itemView, drawable);

            //按钮字体颜色使用选择器
            final int normalColor = context.getResources().getColor(R.color.uniform_text_1);
            int selectedColor = context.getResources().getColor(R.color.uniform_text_1);
            ColorStateList colorStateList = ColorStateUtils.selectedColors(normalColor, selectedColor);
            button.setTextColor(colorStateList);

        }

        @Override
        public void bindData(ProtocolData.ChargeItem_3703 item, int position) {
            itemView.setTag(this);
            boolean selected = adapter.isSelected(item);
            String text = LocaleHelper.localizeText(item.title + "(" + item.detail + ")");
            String extStr = LocaleHelper.localizeText(item.extStr);


            // Example: title 100 and detail 10 free give 100(10 free); the loop then replaces (10
            // free) with a br tag followed by the same text inside a font tag with its own colour,
            // which moves the detail to the next line.
            Matcher matcher = bracketPattern.matcher(text);
            while (matcher.find()) {
                String group = matcher.group();
                text = text.replace(group, "<br><font color=\"#999999\">" + group + "</font>");
            }

            if (!TextUtils.isEmpty(extStr)) {
                // Html.fromHtml treats the newlines as plain whitespace, so the br tag is what
                // puts extStr on its own line, in a second colour.
                String format = String.format("%s\n\n<font color=\"%s\">\n<br>%s</font>", text, "#ff5959", extStr);
                Spanned spanned = Html.fromHtml(format);
                button.setText(spanned);
            } else {
                button.setText(Html.fromHtml(text));
            }

            // The tip is shown only when tipStr is non-empty, and Color.parseColor throws
            // IllegalArgumentException for a tipColor it cannot parse.
            if (!TextUtils.isEmpty(item.tipStr)) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(item.tipStr);
                if (!TextUtils.isEmpty(item.tipColor)) {
                    ViewCompat.setBackground(tipView, new ColorDrawable(Color.parseColor(item.tipColor)));
                } else {
                    // With no tipColor the saved layout background is restored, because this
                    // holder may still carry the colour of an item it showed before.
                    ViewCompat.setBackground(tipView, tipDefaultBackground);
                }
            } else {
                tipView.setVisibility(View.GONE);
            }

            // Setting the selected flag on both views drives the selector background on the cell
            // and the colour state list on the button.
            itemView.setSelected(selected);
            button.setSelected(selected);

        }
    }

    //============================================================
    // define holder class
    //============================================================
    public static class ChoosePayTypeViewHolder extends AbsRecycleViewHolder<ProtocolData.ChargeItem_3703> {

        public ChoosePayTypeViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The base holder binds nothing; the adapter always creates ChoosePayTypeNormalViewHolder,
         * which does the binding.
         */
        @Override
        public void bindData(ProtocolData.ChargeItem_3703 item, int position) {
        }


    }

}
