/*
 * Shows payment-method tabs of ProtocolData.Response_20002_Tab as outlined chips, each with an
 * icon and a check mark. The adapter marks the tab whose type equals selectedType and loads the
 * icon through DrawablePulloverHolder's puller. When a load completes, the callback passes the
 * result to the tab click callback. The holder draws the chip for the current day or night mode
 * and sizes the icon from a size parameter in the icon's URL. The holder also keeps the tab in its
 * view's tag so that refresh can bind it again later.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.ColorStateUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class PayTabAdapter extends AbsRecycleViewAdapter<ProtocolData.Response_20002_Tab, PayTabAdapter.PayTabViewHolder> {
    /**
     * The initial value of -1 matches no tab unless a tab's type is -1 itself.
     */
    private int selectedType = -1;
    ViewPage.Callback tabClickCallback;

    public PayTabAdapter(Context context) {
        super(context);
    }

    public static class PayTabViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_20002_Tab> {
        public ImageView iconView;
        public ImageView checkView;

        public PayTabViewHolder(View itemView) {
            super(itemView);

            this.iconView = itemView.findViewById(R.id.icon);
            this.checkView = itemView.findViewById(R.id.check);
        }

        @Override
        public void bindData(ProtocolData.Response_20002_Tab tab, int position) {
            ReadSettings settings = ReadSettings.getInstance();
            boolean dayMode = settings.isDayMode();
            // The stroke is the reader's text colour with its alpha scaled by 0.06 in day mode and
            // 0.2 at night.
            int strokeColor = ColorStateUtils.withAlpha(ReadSettings.getInstance().getTextColor(), dayMode?0.06f:0.2f);
            Context context = itemView.getContext();

            ViewCompat.setBackground(itemView,
                    DrawableFactory.createStrokedRoundRect(context,Color.TRANSPARENT,strokeColor,AppUtils.getFrameDpInt(1.0f), AppUtils.getFrameDpInt(14.0f))
            );

            // This tag is what refresh reads back to bind the same tab again.
            itemView.setTag(R.id.style_click_wrap_data,tab);

            checkView.setImageResource(dayMode?R.drawable.pay_tab_selector:R.drawable.pay_tab_selector_night);

            String url = dayMode?tab.iconUrl:tab.iconBlackUrl;
            int originWidth = 0;
            int originHeight = 0;

            // The icon url may carry its size as "size=width|height"
            try {
                Uri uri = Uri.parse(url);
                String size = uri.getQueryParameter("size");
                if (!StringUtil.isEmpty(size)) {
                    String[] sizes = size.split("\\|");
                    originWidth = Integer.valueOf(sizes[0]);
                    originHeight = Integer.valueOf(sizes[1]);
                }
            }catch (Throwable t) {}

            ViewGroup.LayoutParams lp = iconView.getLayoutParams();
            lp.height = AppUtils.getFrameDpInt(15.0f);

            // Both values must be positive, so if the width parses but the height fails, the else
            // branch is used. For example, 120 by 40 at a 45 px height gives a width of 45 * 120 /
            // 40 = 135, with integer division.
            if (originWidth > 0 && originHeight > 0) {
                lp.width = (lp.height * originWidth) / originHeight;
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            } else {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            }
        }

        /**
         * Binds again from the tab in the tag and passes position 0, which bindData does not use.
         * It does not change the check state or the icon bitmap. A holder that was never bound has
         * no tag and is left as it is.
         */
        public void refresh(){
            ProtocolData.Response_20002_Tab tag = (ProtocolData.Response_20002_Tab) itemView.getTag(R.id.style_click_wrap_data);
            if (tag != null) {
                bindData(tag,0);
            }
        }
    }

    @NonNull
    @Override
    public PayTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayTabViewHolder(inflateView(R.layout.list_item_pay_tab));
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void onBindViewHolder(PayTabViewHolder holder, ProtocolData.Response_20002_Tab tab, int position, int itemViewType) {
        super.onBindViewHolder(holder, tab, position, itemViewType);
        // The check view is selected only for the tab whose type equals selectedType.
        holder.checkView.setSelected(selectedType == tab.type);

        // The same day or night choice of URL as in bindData, so the icon that loads matches the
        // size read there.
        String url = ReadSettings.getInstance().isDayMode() ? tab.iconUrl : tab.iconBlackUrl;

        IDrawablePullover.PullCallbackAdapter callback = new IDrawablePullover.PullCallbackAdapter(){
            @Override
            public void onExtraResult(String url, int result, String imagePath) {
                // The field is read when the callback runs, so a callback set after the load
                // started is still used.
                ViewPage.Callback callback = tabClickCallback;
                if (callback != null) {
                    callback.onReady();
                }
            }

            @Override
            public void onBitmapLoaded(int result, Bitmap bitmap, String imagePath) {
                ViewHelper.setImageBitmap(holder.iconView, bitmap,tabClickCallback);
            }
        };

        DrawablePulloverHolder.getPuller().pullDrawable(this.context,url,0,0,0,callback);
    }

    public void setTabClickCallback(ViewPage.Callback tabClickCallback) {
        this.tabClickCallback = tabClickCallback;
    }
}
