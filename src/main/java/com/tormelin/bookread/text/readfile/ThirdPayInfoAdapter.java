/*
 * Lists payment channels as cards with a bonus tip, a check mark and an icon. The holder's
 * bindData sets the texts and day or night colours, and sizes the icon to a 15dp height with a
 * width taken from the image URL's size parameter. onBindViewHolder then marks the card whose code
 * equals selectedCode and loads the icon image. The image load hands payCallback on and calls its
 * onReady on the extra-result path.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.ImageDensity;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class ThirdPayInfoAdapter extends AbsRecycleViewAdapter<ProtocolData.ThirdPayInfo, ThirdPayInfoAdapter.PayTabViewHolder> {

    /**
     * -1 leaves every card unchecked unless a channel's code is -1. Setting it does not rebind the
     * cards, so the caller has to notify the adapter.
     */
    private int selectedCode = -1;
    private ViewPage.Callback payCallback;

    public ThirdPayInfoAdapter(Context context) {
        super(context);
    }

    public static class PayTabViewHolder extends AbsRecycleViewHolder<ProtocolData.ThirdPayInfo> {
        public ImageView iconView;
        public ImageView checkView;
        public TextView bonusView;

        public PayTabViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.icon);
            checkView = itemView.findViewById(R.id.check);
            bonusView = itemView.findViewById(R.id.bonus);
        }

        @Override
        public void bindData(ProtocolData.ThirdPayInfo item, int position) {
            Context context = itemView.getContext();

            boolean isShowBonus = !StringUtil.isEmpty(item.tip);
            bonusView.setVisibility(isShowBonus ? View.VISIBLE : View.GONE);
            if (isShowBonus) {
                bonusView.setText(item.tip);
            }

            boolean isDayMode = ReadSettings.getInstance().isDayMode();

            int bonusRestColor = Color.parseColor(isDayMode ? "#ff2e43" : "#a31a27");
            bonusView.setTextColor(bonusRestColor);
            Drawable bonusBackground = DrawableFactory.createStrokedRoundRect(itemView.getContext(), 0, bonusRestColor, AppUtils.getFrameDpInt(0.5f), AppUtils.getFrameDpInt(3));
            ViewCompat.setBackground(bonusView, bonusBackground);

            // 卡片边框+背景
            int cardBorderRestColor = Color.parseColor(isDayMode ? "#14000000" : "#333333");
            ViewCompat.setBackground(itemView, DrawableFactory.createStrokedRoundRect(context, 0, cardBorderRestColor, AppUtils.getFrameDpInt(1), AppUtils.getFrameDpInt(14)));

            // Stores the item on the card so a click handler can read it back under
            // style_click_wrap_data.
            itemView.setTag(R.id.style_click_wrap_data, item);

            // Night mode uses the dark image when there is one; otherwise the day image is shown
            // at 0.6 alpha.
            String urlStr = (isDayMode || StringUtil.isEmpty(item.imgUrlBlack) ? item.imgUrl : item.imgUrlBlack);
            boolean isGray = (!isDayMode && StringUtil.isEmpty(item.imgUrlBlack));
            iconView.setAlpha(isGray ? 0.6f : 1.0f);

            int tempWidth = 0;
            int tempHeight = 0;
            // Any failure here, such as a value with no '|' failing at sizeValue[1], ends in the
            // catch, which zeroes tempHeight so the fallback below applies even if tempWidth was
            // already read.
            try {
                // Expects the size value in the form width|height, for example 120|40.
                String size = Uri.parse(urlStr).getQueryParameter("size");
                if (!StringUtil.isEmpty(size)) {
                    String[] sizeValue = size.split("\\|");
                    tempWidth = Integer.valueOf(sizeValue[0]);
                    tempHeight = Integer.valueOf(sizeValue[1]);
                }
            } catch (Throwable e) {
                // a malformed size parameter falls back to wrap content
                tempHeight = 0;
            }

            // fixed icon height; width follows the size ratio given in the url
            ViewGroup.LayoutParams params = iconView.getLayoutParams();
            params.height = AppUtils.getFrameDpInt(15);

            // Width keeps the URL's aspect ratio with integer division: size 120|40 at a 15px
            // height gives 120 * 15 / 40 = 45. A missing or zero dimension wraps the content
            // instead.
            if (tempWidth > 0 && tempHeight > 0) {
                params.width = tempWidth * params.height / tempHeight;
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }
    }

    @Override
    public void onBindViewHolder(PayTabViewHolder holder, ProtocolData.ThirdPayInfo itemData, int position, int clickRefId) {
        super.onBindViewHolder(holder, itemData, position, clickRefId);
        // The check mark is selected only on the card whose code equals selectedCode.
        holder.checkView.setSelected(selectedCode == itemData.code);

        // Uses the same image choice as bindData, and the URL goes through
        // ImageDensity.appendDensity with 480 before loading.
        String urlStr = !ReadSettings.getInstance().isDayMode() && !StringUtil.isEmpty(itemData.imgUrlBlack)
                ? itemData.imgUrlBlack : itemData.imgUrl;
        DrawablePulloverHolder.getPuller().pullDrawable(context, ImageDensity.appendDensity(urlStr, 480), 0, 0, 0, new IDrawablePullover.PullCallbackAdapter() {
            @Override
            public void onExtraResult(String s, int code, String msg) {
                // On the extra-result path the host is told it is ready, if a callback was set.
                if (payCallback != null) {
                    payCallback.onReady();
                }
            }

            @Override
            public void onBitmapLoaded(int defaultResId, Bitmap bitmap, String url) {
                // Passes payCallback to ViewHelper together with the loaded bitmap.
                ViewHelper.setImageBitmap(holder.iconView, bitmap, payCallback);
            }
        });
    }

    @NonNull
    @Override
    public PayTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayTabViewHolder(inflateView(R.layout.list_item_pay_tab));
    }

    public void setSelectedCode(int selectedCode) {
        this.selectedCode = selectedCode;
    }

    public void setPayCallback(ViewPage.Callback payCallback) {
        this.payCallback = payCallback;
    }
}
