/*
 * Restyles the VIP card holder for the SVIP card type. The parent constructor first builds its own
 * backgrounds and text colours, then this constructor replaces the price and group backgrounds and
 * the desc and price text colours with another palette. Binding, selection handling and the title
 * and corner views come unchanged from VipCardViewHolder, so only the look differs.
 */
package com.tormelin.pay.vip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;

public class SVipCardViewHolder extends VipCardViewHolder {
    public SVipCardViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
        super(itemView, adapter);
        Context context = itemView.getContext();
        GradientDrawable priceSelectedDrawable = DrawableFactory.createGradientDrawable(context,
                new int[]{Color.parseColor("#fffbf6"), Color.parseColor("#fad8ac")},
                GradientDrawable.Orientation.LEFT_RIGHT);
        // radius is the parent's field and is already set when super returns; in GradientDrawable
        // corner order the eight values leave the first two corners square and round the last two.
        DrawableFactory.applyCornerRadii(priceSelectedDrawable, new float[]{0, 0, 0, 0, radius, radius, radius, radius});

        GradientDrawable priceNormalDrawable = DrawableFactory.createRoundRect(context, Color.parseColor("#f9ecd9"), GradientDrawable.RECTANGLE);
        DrawableFactory.applyCornerRadii(priceNormalDrawable, new float[]{0, 0, 0, 0, radius, radius, radius, radius});

        // 赋值
        Drawable currentDrawable = DrawableFactory.createSelectedSelector(priceNormalDrawable, priceSelectedDrawable);
        // Overwrites the background the parent set on priceView; the selector swaps the two price
        // drawables according to the view's selected state, which bindData sets.
        ViewCompat.setBackground(priceView, currentDrawable);

        int tColorBack = Color.parseColor("#fefcef");
        int bColorBack = Color.parseColor("#ffffff");
        int frameColor = Color.parseColor("#d27900");
        int frameSelectedColor = Color.parseColor("#e5e5e5");

        // The two group drawables differ only in stroke colour and width, 1dp versus 0.5dp, and
        // bindData pads groupView with the matching width.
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
        // The argument order matches the parent's, so the 1dp-stroke drawable takes the second
        // slot, the same slot as the price selector's selected drawable.
        Drawable groupViewCurrentDrawable = DrawableFactory.createSelectedSelector(groupDrawableSelected, groupDrawable);

        ViewCompat.setBackground(groupView, groupViewCurrentDrawable);
        descView.setTextColor(Color.parseColor("#d27900"));
        priceView.setTextColor(Color.parseColor("#d27900"));
    }
}
