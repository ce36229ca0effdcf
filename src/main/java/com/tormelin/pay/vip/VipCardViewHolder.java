/*
 * Renders one charge item as a selectable VIP card. The constructor looks up the child views and
 * gives priceView and groupView state-list backgrounds, so their look follows each view's selected
 * flag. bindData then asks the adapter whether the item is selected, sets those flags, and fills
 * the price, title, benefit text and corner badge. Selection state lives in the adapter, so a
 * recycled holder is restyled on every bind. SVipCardViewHolder reuses this flow and replaces the
 * backgrounds and colours after this constructor runs.
 */
package com.tormelin.pay.vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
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

public class VipCardViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_10301_ChargeItem> {
    /**
     * Initialised before the constructor body, so it is ready both here and in
     * SVipCardViewHolder's constructor once super returns.
     */
    protected int radius = AppUtils.getFrameDpInt(11);
    TextView titleView;
    ImageView cornerView;
    TextView priceView;
    TextView descView;
    ImageView anchorView;
    View groupView;
    /**
     * Kept only to ask isSelected during binding.
     */
    private AbsRecycleViewAdapter adapter;

    public VipCardViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
        super(itemView);
        this.adapter = adapter;
        titleView = itemView.findViewById(R.id.title);
        cornerView = itemView.findViewById(R.id.corner);
        priceView = itemView.findViewById(R.id.price);
        descView = itemView.findViewById(R.id.desc);
        anchorView = itemView.findViewById(R.id.anchor);
        groupView = itemView.findViewById(R.id.group);

        Context context = itemView.getContext();
        GradientDrawable priceSelectedDrawable = DrawableFactory.createGradientDrawable(context,
                new int[]{Color.parseColor("#fff8f9"), Color.parseColor("#ffc7cf")},
                GradientDrawable.Orientation.LEFT_RIGHT);
        // In GradientDrawable corner order the zeros leave the first two corners square, and the
        // last two get radius.
        DrawableFactory.applyCornerRadii(priceSelectedDrawable, new float[]{0, 0, 0, 0, radius, radius, radius, radius});

        GradientDrawable priceNormalDrawable = DrawableFactory.createRoundRect(context, Color.parseColor("#fff8f9"), GradientDrawable.RECTANGLE);
        DrawableFactory.applyCornerRadii(priceNormalDrawable, new float[]{0, 0, 0, 0, radius, radius, radius, radius});

        // 赋值
        Drawable currentDrawable = DrawableFactory.createSelectedSelector(priceNormalDrawable, priceSelectedDrawable);
        // The price background swaps between the flat and gradient drawables as priceView's
        // selected state changes.
        ViewCompat.setBackground(priceView, currentDrawable);

        int tColorBack = Color.parseColor("#fff7f9");
        int bColorBack = Color.parseColor("#ffffff");
        int frameColor = Color.parseColor("#ed424a");
        int frameSelectedColor = Color.parseColor("#e5e5e5");

        // Both group drawables share the top-to-bottom fill and the radius; they differ in stroke
        // colour and width, 1dp and 0.5dp.
        Drawable groupDrawable = DrawableFactory.createGradientDrawableStroked(context,
                new int[]{tColorBack, bColorBack},
                GradientDrawable.Orientation.TOP_BOTTOM,
                frameColor,
                AppUtils.getFrameDpInt(1f),
                radius);

        Drawable groupDrawableSelected = DrawableFactory.createGradientDrawableStroked(context,
                new int[]{tColorBack, bColorBack},
                GradientDrawable.Orientation.TOP_BOTTOM,
                frameSelectedColor,
                AppUtils.getFrameDpInt(0.5f),
                radius);
        // Passes the 0.5dp-stroke drawable first and the 1dp one second, the same slots as the
        // price selector's normal and selected drawables.
        Drawable groupViewCurrentDrawable = DrawableFactory.createSelectedSelector(groupDrawableSelected, groupDrawable);

        ViewCompat.setBackground(groupView, groupViewCurrentDrawable);
        descView.setTextColor(Color.parseColor("#e93340"));
        priceView.setTextColor(Color.parseColor("#e93340"));
    }

    @Override
    public void bindData(ProtocolData.Response_10301_ChargeItem item, int position) {
        // Recomputed on every bind because holders are recycled across items.
        boolean isSelected = adapter.isSelected(item);
        groupView.setSelected(isSelected);
        priceView.setSelected(isSelected);
        // Padding equals the stroke width shown for the state: 1dp when selected and 0.5dp
        // otherwise.
        int padding = AppUtils.getFrameDpInt(isSelected ? 1f : 0.5f);
        groupView.setPadding(padding, padding, padding, padding);

        anchorView.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        // needMoney is turned into a string and put into the menoy_formate resource pattern.
        priceView.setText(String.format(ResourceUtil.getString(R.string.menoy_formate), String.valueOf(item.needMoney)));
        titleView.setText(item.title);
        // itemWelfare is parsed as HTML, so markup in it is rendered rather than shown as text.
        descView.setText(Html.fromHtml(item.itemWelfare));
        // Only showCorner == 1 shows the badge; any other value hides it.
        cornerView.setVisibility(item.showCorner == 1 ? View.VISIBLE : View.GONE);
    }
}
