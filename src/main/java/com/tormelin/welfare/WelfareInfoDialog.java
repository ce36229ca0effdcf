/*
 * Shows an animated popup that describes one welfare entry: texts from the WelfareInfo go into
 * text views, two images are loaded by URL, and a button closes the popup. The holder's bind looks
 * up the views and gives the button and the card their rounded backgrounds, and the constructor
 * then fills that bound holder. Once the top image arrives, its height sets the card's top margin
 * and top padding.
 */
package com.tormelin.welfare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.frame.popup.AnimatedPopup;
import com.tormelin.frame.popup.BasePopup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;

public class WelfareInfoDialog extends AnimatedPopup<WelfareInfoDialog.WelfareInfoHolder> {
    public WelfareInfoDialog(BaseActivity context, ProtocolData.WelfareInfo welfareInfo) {
        super(context);
        // The holder is read right after super(context), so its views must already be bound by
        // this point.
        final WelfareInfoHolder holder = getViewHolder();
        DrawablePulloverHolder.getPuller().pullForImageView(welfareInfo.detailImgUrl, holder.detailImage);
        // 图片上方的图片
        DrawablePulloverHolder.getPuller().pullForImageView(welfareInfo.imgUrlTop, holder.topImage, new IDrawablePullover.PullCallbackAdapter() {
            @Override
            public void onBitmapLoaded(int receiverKey, Bitmap bitmap, String originDrawableUrl) {
                // When the bitmap loads, the card's top margin and top padding are raised to half
                // the bitmap height, never lowered. A 240 px bitmap gives 120, so a card with
                // topMargin 40 becomes 120 for both, while a card already at 150 is left as it is.
                if (holder.background != null) {
                    // The cast needs the card's parent to supply MarginLayoutParams.
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.background.getLayoutParams();
                    int marginTop = bitmap.getHeight() / 2;
                    if (layoutParams.topMargin < marginTop) {
                        layoutParams.topMargin = marginTop;
                        holder.background.setPadding(holder.background.getPaddingLeft(), marginTop, holder.background.getPaddingRight(), holder.background.getPaddingBottom());
                        holder.background.setLayoutParams(layoutParams);
                    }
                }
            }
        });
        holder.button.setText(welfareInfo.btnName);
        holder.titleView.setText(welfareInfo.title);
        holder.remarkView.setText(welfareInfo.remark);
        holder.dayRemarkView.setText(welfareInfo.dayRemark);

        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected WelfareInfoHolder createViewHolder() {
        return new WelfareInfoHolder();
    }

    @Override
    protected View createContentView(Context context) {
        return View.inflate(context, R.layout.dialog_welfare_info, null);
    }

    @Override
    protected boolean canAutoDismiss() {
        // Returns false, so closing is left to the button's dismiss() call rather than to any
        // automatic dismissal the base popup offers.
        return false;
    }

    public static class WelfareInfoHolder implements BasePopup.ViewHolder {
        public ImageView detailImage;
        public ImageView topImage;
        public TextView button;
        public TextView remarkView;
        public TextView dayRemarkView;
        public TextView titleView;
        public View background;

        @Override
        public void bind(View itemView) {
            button = itemView.findViewById(R.id.btn);
            background = itemView.findViewById(R.id.bg);
            dayRemarkView = itemView.findViewById(R.id.dayRemark);
            detailImage = itemView.findViewById(R.id.imgUrl);
            topImage = itemView.findViewById(R.id.imgUrlTop);
            remarkView = itemView.findViewById(R.id.remark);
            titleView = itemView.findViewById(R.id.title);
            // Both backgrounds are built in code: an orange-red rounded rectangle for the button
            // and a white one for the card, rounded by the frame-dp sizes 17 and 9.
            ViewCompat.setBackground(button, DrawableFactory.createRoundRect(itemView.getContext(), Color.parseColor("#fc5c3a"), AppUtils.getFrameDpInt(17)));
            ViewCompat.setBackground(background, DrawableFactory.createRoundRect(itemView.getContext(), Color.WHITE, AppUtils.getFrameDpInt(9)));
        }
    }
}
