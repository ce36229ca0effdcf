/*
 * Binds one charge item to a card row: price, title, corner badge, book and gift amounts, and a
 * selected look. The constructor looks up the views once and builds backgrounds that depend on
 * view state. bindData asks the owning adapter whether the item is selected and drives those
 * backgrounds by calling setSelected on the group and price views, so no drawable is rebuilt on
 * each bind. SignCardPlusViewHolder reuses the lookup and binding and replaces only the styling.
 */
package com.tormelin.pay.sign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class SignCardViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_1030_ChargeItem> {
    public SignCardViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
        super(itemView);
        // Kept so bindData can ask for selection; the holder stores no selected flag of its own.
        this.adapter = adapter;

        // These ids must exist in the inflated layout; both card holder kinds inflate
        // list_item_signcard.
        titleView = itemView.findViewById(R.id.title);
        cornerView = itemView.findViewById(R.id.corner);
        priceView = itemView.findViewById(R.id.price);
        titleMoneyView = itemView.findViewById(R.id.title_money);
        moneyView = itemView.findViewById(R.id.money);
        giftTitleView = itemView.findViewById(R.id.title_gift);
        addIcon = itemView.findViewById(R.id.add);
        giftView = itemView.findViewById(R.id.gift);
        anchorIcon = itemView.findViewById(R.id.anchor);
        groupView = itemView.findViewById(R.id.group);

        final Context context = itemView.getContext();
        priceView.setTextColor(Color.parseColor("#3399ff"));
        giftView.setTextColor(Color.parseColor("#3399ff"));
        moneyView.setTextColor(Color.parseColor("#3399ff"));
        giftTitleView.setTextColor(Color.parseColor("#9aaecd"));
        titleMoneyView.setTextColor(Color.parseColor("#9aaecd"));

        addIcon.setImageResource(R.drawable.icon_add_sign);

        // The eight-value radii array keeps the top two corners square and rounds the bottom two
        // with cornerRadius.
        GradientDrawable bgNormal = DrawableFactory.createGradientDrawable(context, new int[]{Color.parseColor("#f3faff"), Color.parseColor("#c6ecff")}, GradientDrawable.Orientation.LEFT_RIGHT);
        DrawableFactory.applyCornerRadii(bgNormal, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        GradientDrawable bgSelected = DrawableFactory.createRoundRect(context, Color.parseColor("#eaf6ff"), 0);
        DrawableFactory.applyCornerRadii(bgSelected, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        // The drawable that shows follows priceView's selected state, which bindData sets.
        Drawable bg = DrawableFactory.createSelectedSelector(bgSelected, bgNormal);
        ViewCompat.setBackground(priceView, bg);

        int selectedTopColor = Color.parseColor("#f4f6ff");
        int selectedStrokeColor = Color.parseColor("#3399ff");
        int normalTopColor = Color.parseColor("#f4f6ff");
        int normalStrokeColor = Color.parseColor("#e5e5e5");

        // The group border is 1 dp when selected and 0.5 dp otherwise, and bindData pads by the
        // same widths. The -1 bottom gradient color is opaque white as an ARGB int.
        final Drawable groupBgS = DrawableFactory.createGradientDrawableStroked(context, new int[]{selectedTopColor, -1}, GradientDrawable.Orientation.TOP_BOTTOM, selectedStrokeColor, AppUtils.getFrameDpInt(1), cornerRadius);
        final Drawable groupBgN = DrawableFactory.createGradientDrawableStroked(context, new int[]{normalTopColor, -1}, GradientDrawable.Orientation.TOP_BOTTOM, normalStrokeColor, AppUtils.getFrameDpInt(0.5f), cornerRadius);
        Drawable groupBg = DrawableFactory.createSelectedSelector(groupBgN, groupBgS);
        ViewCompat.setBackground(groupView, groupBg);


    }

    @Override
    public void bindData(ProtocolData.Response_1030_ChargeItem data, int position) {
        // Selection lives in the adapter, so the look updates only when the row is rebound after
        // the adapter's selected item changes.
        boolean selected = adapter.isSelected(data);

        int padding;
        groupView.setSelected(selected);
        priceView.setSelected(selected);
        // Example: a selected card gets 1 dp padding on each side and an unselected one 0.5 dp,
        // each converted by AppUtils.getFrameDpInt, matching the border widths.
        padding = AppUtils.getFrameDpInt(selected ? 1 : 0.5f);
        groupView.setPadding(padding, padding, padding, padding);

        // The anchor icon shows only on the selected card.
        anchorIcon.setVisibility(selected ? View.VISIBLE : View.GONE);

        // NeedMoney is turned into a string and placed into the menoy_formate resource pattern.
        priceView.setText(String.format(ResourceUtil.getString(R.string.menoy_formate), String.valueOf(data.NeedMoney)));
        titleView.setText(data.Title);
        // Only the value 1 shows the corner badge; any other value hides it.
        cornerView.setVisibility(data.ShowCorner == 1 ? View.VISIBLE : View.GONE);
        moneyView.setText(String.valueOf(data.bookMoney));
        giftView.setText(String.valueOf(data.giftMoney));
    }

    TextView titleView, priceView, moneyView, giftView, titleMoneyView, giftTitleView;
    View groupView;
    ImageView cornerView, anchorIcon, addIcon;
    private AbsRecycleViewAdapter adapter;

    /**
     * Initialized before the constructor body runs, so the constructors here and in the subclass
     * can use it.
     */
    protected int cornerRadius = AppUtils.getFrameDpInt(11);
}
