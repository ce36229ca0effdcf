/*
 * Restyles the standard sign card holder for the plus list. The parent constructor finds the views
 * and applies its own colors and backgrounds, and then this constructor overwrites the text
 * colors, the add icon and both background selectors. Binding and selection handling are inherited
 * unchanged, so the selected state that bindData sets still switches the backgrounds built here.
 */
package com.tormelin.pay.sign;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;

public class SignCardPlusViewHolder extends SignCardViewHolder {
    public SignCardPlusViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
        // Must run first: it fills priceView, groupView and the other view fields, and the
        // parent's field initializer has already set cornerRadius by the time it returns, so all
        // of them are usable below.
        super(itemView, adapter);

        final Context context = itemView.getContext();
        priceView.setTextColor(Color.parseColor("#d27900"));
        giftView.setTextColor(Color.parseColor("#d27900"));
        moneyView.setTextColor(Color.parseColor("#d27900"));
        giftTitleView.setTextColor(Color.parseColor("#be996d"));
        titleMoneyView.setTextColor(Color.parseColor("#be996d"));

        addIcon.setImageResource(R.drawable.icon_add_sign_plus);

        // The eight-value radii array keeps the top-left and top-right corners square and rounds
        // the two bottom corners with cornerRadius; the selected state gets a plain fill with the
        // same shape.
        GradientDrawable bgNormal = DrawableFactory.createGradientDrawable(context, new int[]{Color.parseColor("#fffbf6"), Color.parseColor("#fad8ac")}, GradientDrawable.Orientation.LEFT_RIGHT);
        DrawableFactory.applyCornerRadii(bgNormal, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});
        GradientDrawable bgSelected = DrawableFactory.createRoundRect(context, Color.parseColor("#f9ecd9"), 0);
        DrawableFactory.applyCornerRadii(bgSelected, new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});

        // Which of the two drawables shows depends on priceView's selected state, which the
        // inherited bindData sets.
        Drawable bg = DrawableFactory.createSelectedSelector(bgSelected, bgNormal);
        ViewCompat.setBackground(priceView, bg);

        int selectedTopColor = Color.parseColor("#fefcef");
        int selectedStrokeColor = Color.parseColor("#be996d");
        int normalTopColor = Color.parseColor("#fefcef");
        int normalStrokeColor = Color.parseColor("#e5e5e5");

        // The selected group border is 1 dp and the normal one is 0.5 dp, and the inherited
        // bindData pads groupView by the same widths. The -1 end color is opaque white as an ARGB
        // int.
        final Drawable groupBgS = DrawableFactory.createGradientDrawableStroked(context, new int[]{selectedTopColor, -1}, GradientDrawable.Orientation.TOP_BOTTOM, selectedStrokeColor, AppUtils.getFrameDpInt(1), cornerRadius);
        final Drawable groupBgN = DrawableFactory.createGradientDrawableStroked(context, new int[]{normalTopColor, -1}, GradientDrawable.Orientation.TOP_BOTTOM, normalStrokeColor, AppUtils.getFrameDpInt(0.5f), cornerRadius);
        Drawable groupBg = DrawableFactory.createSelectedSelector(groupBgN, groupBgS);
        ViewCompat.setBackground(groupView, groupBg);
    }
}
