/*
 * A LinearLayout that shows a recommended goods panel inside the reading view. Its ShopGoodsPanel
 * is created in every constructor and finds its child views once inflation has finished.
 * bindGoodsInfo lays out the items for a given text width and binds the data. It then picks one
 * orientation for all price rows, horizontal unless any row is too wide for its item.
 * refreshColors applies the reader's text colour to the panel, and clicks are turned into actions
 * on the host activity.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.setting.ReadSettings;
import com.tormelin.ui.util.ResourceUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ShopDataParaView extends LinearLayout implements ViewPage.HitTestable,View.OnClickListener {

    /**
     * Created in each constructor, but its views are looked up only in onFinishInflate, so calls
     * to this view depend on the layout having been inflated.
     */
    ShopGoodsPanel holder;

    public ShopDataParaView(Context context) {
        super(context);
        createHolder();
    }

    public ShopDataParaView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        createHolder();
    }

    public ShopDataParaView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createHolder();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ShopDataParaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createHolder();
    }

    private void createHolder() {
        holder = new ShopGoodsPanel(this,this);
    }

    @Override
    public View[] getViews() {
        return this.holder.getClickableViews();
    }

    @Override
    public void refreshColors() {
        ReadSettings settings = ReadSettings.getInstance();
        int textColor = settings.getTextColor();

        holder.recommendName.setTextColor(textColor);
        // ANDing with 0xaaffffff keeps the RGB and ANDs the alpha with 0xaa, so an opaque colour
        // becomes alpha 0xaa.
        holder.recommendSubName.setTextColor(textColor & 0xaaffffff);
        holder.dividerView.setBackgroundColor(textColor &0xaaffffff);
        holder.viewMoreButton.setTextColor(textColor & 0xaaffffff);

        Drawable dw = ResourceUtil.getTintedDrawable(textColor, R.drawable.right_more);
        // Alpha is on a 0 to 255 scale, so 51 is 20 percent opacity.
        dw.setAlpha(51);
        holder.viewMoreButton.setCompoundDrawablesWithIntrinsicBounds(null,null,dw,null);

        for (ShopGoodsPanel.ShopGoodsItemHolder child : holder.itemHolders) {
            child.applyTheme();
        }
    }

    public void bindGoodsInfo(float textWidth,ProtocolData.Response_30010_ShopGoodsInfo shopGoodsInfo, IDrawablePullover.ExtendedPullCallback pullCallback) {
        // The layout of the items must be set up before binding, because the overflow check below
        // compares against each item view's layout width.
        holder.layoutItems(textWidth);
        goodsInfo = shopGoodsInfo;
        holder.bind(goodsInfo,pullCallback);
        
        // Each price row is reset to horizontal first, so a row left vertical by an earlier bind
        // is checked in its default orientation again.
        for (ShopGoodsPanel.ShopGoodsItemHolder item : holder.itemHolders) {
            item.pricePanel.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) item.pricePanel.getLayoutParams();
            marginLayoutParams.topMargin = AppUtils.getFrameDpInt(3.0f);
        }

        // Stack the prices vertically when any price row is wider than its item
        boolean priceOverflow = false;
        for (ShopGoodsPanel.ShopGoodsItemHolder item : holder.itemHolders) {
            item.pricePanel.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // A single row wider than its item switches every row, so all items keep the same
            // orientation.
            if (item.pricePanel.getMeasuredWidth() > item.view.getLayoutParams().width) {
                priceOverflow = true;
                break;
            }
        }

        if (priceOverflow) {
            for (ShopGoodsPanel.ShopGoodsItemHolder item : holder.itemHolders) {
                item.pricePanel.setOrientation(LinearLayout.VERTICAL);
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) item.pricePanel.getLayoutParams();
                marginLayoutParams.topMargin = AppUtils.getFrameDpInt(1.0f);
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        Object tag = v.getTag(R.id.style_click_wrap_data);

        // Actions run only when the view's context is a BaseActivity; otherwise the click is only
        // tracked.
        if (v.getContext() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) v.getContext();
            if (tag instanceof ProtocolData.ShopGoods) {
                ProtocolData.ShopGoods goods = (ProtocolData.ShopGoods) tag;

                // For example, recommendId 12, goodsId g1 and platform 2 give
                // "ndaction:tomalldetail(recommendid=12&goodsid=g1&sourceplatform=2)".
                String action = String.format("ndaction:tomalldetail(recommendid=%s&goodsid=%s&sourceplatform=%d)",
                        String.valueOf(goods.recommendId),
                        goods.newGoodsId,
                        goods.platform
                );

                activity.executeNdAction(action);
            } else if (tag instanceof ProtocolData.Response_30010_ShopGoodsInfo) {
                ProtocolData.Response_30010_ShopGoodsInfo shopGoodsInfo = (ProtocolData.Response_30010_ShopGoodsInfo) tag;
                activity.executeNdAction(shopGoodsInfo.recommendLink);
            }
        }
        // Runs for every click, whatever the tag or the context.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private ProtocolData.Response_30010_ShopGoodsInfo goodsInfo;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.holder.findViews();
    }
}
