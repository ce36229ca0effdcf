/*
 * Shows a charge panel of coin bundles, payment-method tabs and daily bonus offers, inflated from
 * a ViewStub only when the first non-null shop data arrives through setShopData. That call
 * inflates and wires the three lists in bindViews, fills them and applies night-mode styling;
 * refreshLayout and recycleViews do nothing until it has run. The chosen payment method is kept as
 * an int code in shared preferences, and getSelectedPayInfo resolves it against the shop data,
 * falling back to the first method. Clicks go to PanelListener with the item, the resolved method
 * and the pay source, and its onReady is called when the panel may need redrawing.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.CurlUtil;
import com.tormelin.common.view.MeasureUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.pay.shop.DailyCoinBundleAdapter;
import com.tormelin.pay.shop.PayHelper;
import com.tormelin.setting.ReadSettings;
import com.tormelin.widgets.GridSpacingItemDecoration;
import com.tormelin.zone.adapter.creator.RecyclerViewRefresher;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class CoinPackPanel {
    RecyclerView coinBundlesView;
    RecyclerView tabsView;
    ViewPager2 monthlyPager;
    View monthlyPanel;
    View moreChargeView;
    DailyCoinBundleAdapter dailyAdapter;
    ThirdPayInfoAdapter payInfoAdapter;
    HGapItemDecorator tabsDecorator;
    View panelView;
    private Context context;
    ViewStub stub;
    private ProtocolData.Response_20002_NewShopScreen shopData;
    private PayCoinBundleAdapter coinAdapter;
    private PanelListener panelListener;
    /**
     * Shared-preferences file and key that hold the code of the last chosen payment method.
     */
    public static final String PAY_PREFERENCE_NAME = "pay_preference";
    public static final String PAY_INFO_CODE_KEY = "pay_info_code";

    /**
     * Receives the panel's purchase clicks. Its onReady, from ViewPage.Callback, is called
     * whenever the tab strip, the pager or the panel contents change in a way that may need a
     * redraw.
     */
    public interface PanelListener extends ViewPage.Callback {
        void onCoinBundleClick(View v, ProtocolData.ChargeItem_3707 item, ProtocolData.ThirdPayInfo payInfo, String paySource);

        void onDailyBundleClick(View v, ProtocolData.ChargeBonus bonus, ProtocolData.ThirdPayInfo payInfo, String paySource);

        void onMoreChargeClick(View v);
    }

    public CoinPackPanel(View parent, PanelListener panelListener) {
        context = parent.getContext();
        stub = parent.findViewById(R.id.panel_coin_pack_stub);
        this.panelListener = panelListener;
        // panelView is still null here, so this call returns at once; the real wiring happens in
        // setShopData after the stub is inflated.
        bindViews(panelView);
    }

    private void setChargeBonuses(List<ProtocolData.ChargeBonus> bonuses) {
        // A null or empty list hides the bonus area and leaves the adapter's old data in place.
        boolean visible = bonuses != null && bonuses.size() > 0;
        monthlyPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            dailyAdapter.setDataArray(bonuses);
        }
    }

    private void refreshCoins(ProtocolData.ThirdPayInfo info,
                              List<ProtocolData.ChargeItem_3707> items, List<ProtocolData.ChargeBonus> bonuses) {
        // The full item and bonus lists go to PayHelper together with the chosen method, and the
        // adapters show whatever lists it returns.
        List<ProtocolData.ChargeItem_3707> coins = PayHelper.filterItems(items, info);
        coinAdapter.setDataArray(coins);

        List<ProtocolData.ChargeBonus> bonusList = PayHelper.filterBonuses(bonuses, info);
        setChargeBonuses(bonusList);
    }

    private int getSavedPayInfoCode() {
        // Returns 0 when no method has been saved yet.
        return context.getSharedPreferences(PAY_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .getInt(PAY_INFO_CODE_KEY, 0);
    }

    private ProtocolData.ThirdPayInfo getSelectedPayInfo() {
        // Returns null without shop data or payment methods. With methods coded 3 and 7 and a
        // saved code of 7, the second is chosen; with a saved code of 5, or none (0), the first is
        // chosen.
        if (shopData != null) {
            ArrayList<ProtocolData.ThirdPayInfo> payInfoList = shopData.payInfoList;
            if (payInfoList != null && payInfoList.size() > 0) {
                int selectedPayInfoCode = getSavedPayInfoCode();
                ProtocolData.ThirdPayInfo defaultINfo = shopData.payInfoList.get(0);
                for (ProtocolData.ThirdPayInfo info : shopData.payInfoList) {
                    if (info.code == selectedPayInfoCode) {
                        defaultINfo = info;
                        break;
                    }
                }
                return defaultINfo;
            }
        }
        return null;
    }

    private void bindViews(View panel) {
        // Skips everything when there is no inflated panel, as happens in the constructor.
        if (panel == null) {
            return;
        }
        panel.setClickable(true);
        Context context = panel.getContext();

        coinBundlesView = panel.findViewById(R.id.coin_bundles);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        coinBundlesView.setLayoutManager(layoutManager);
        coinAdapter = new PayCoinBundleAdapter(context);
        coinAdapter.setButtonClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each bundle button carries its item as a tag; a button without one does nothing
                // except the click tracking.
                ProtocolData.ChargeItem_3707 item = (ProtocolData.ChargeItem_3707) v.getTag(R.id.style_click_wrap_data);
                if (item != null) {
                    trackEvent(item.trackPosition);
                    ProtocolData.ThirdPayInfo info = getSelectedPayInfo();

                    // The pay source falls back to an empty string when no shop data has been set.
                    panelListener.onCoinBundleClick(v, item, info, shopData != null ? shopData.paySource : "");
                }SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        coinBundlesView.setAdapter(coinAdapter);

        // Two columns with 16 dp of spacing between bundles.
        final int space = AppUtils.getFrameDpInt(16);
        coinBundlesView.addItemDecoration(new GridSpacingItemDecoration(2,
                space, false));

        tabsView = panel.findViewById(R.id.new_tabs);
        payInfoAdapter = new ThirdPayInfoAdapter(context);
        payInfoAdapter.setPayCallback(new ViewPage.Callback() {
            @Override
            public void onReady() {
                panelListener.onReady();
            }
        });
        payInfoAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ProtocolData.ThirdPayInfo info = (ProtocolData.ThirdPayInfo) v.getTag(R.id.style_click_wrap_data);
                if (info != null) {
                    // Saving first means later bundle clicks resolve to this method through
                    // getSelectedPayInfo.
                    savePayInfoCode(info.code);

                    payInfoAdapter.setSelectedCode(info.code);
                    payInfoAdapter.notifyDataSetChanged();

                    // The tabs exist only after setShopData has inflated the panel and stored
                    // non-null data, so shopData is set by the time a tab is clicked.
                    refreshCoins(info, shopData.items, shopData.chargeBonusList);
                    // Re-measures the panel at its current width and notifies the listener only
                    // when the height it needs equals the height it already has.
                    if (MeasureUtil.measureHeightForWidth(panelView, panelView.getWidth()) == panelView.getHeight()) {
                        panelListener.onReady();
                    }
                }SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        tabsView.setAdapter(payInfoAdapter);
        tabsView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        tabsView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 当滚动状态发生变化时会调用此方法，可以在此处执行刷新操作
                panelListener.onReady();
            }
        });
        // Kept in a field so refreshLayout can resize the tabs through the same decorator.
        tabsDecorator = new HGapItemDecorator();
        tabsView.addItemDecoration(tabsDecorator);

        // 底部包月按钮
        monthlyPanel = panel.findViewById(R.id.panel_coin_pack_monthly);
        monthlyPager = panel.findViewById(R.id.coin_pack_monthly);
        moreChargeView = panel.findViewById(R.id.more_charge);
        moreChargeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                panelListener.onMoreChargeClick(v);SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dailyAdapter = new DailyCoinBundleAdapter(context);
        // The bonus pager uses the adapter's compact mode and passes page events to the panel
        // listener.
        dailyAdapter.setCompactMode(true);
        dailyAdapter.setPageListener(panelListener);
        dailyAdapter.setClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ProtocolData.ChargeBonus item = (ProtocolData.ChargeBonus) v.getTag(R.id.style_click_wrap_data);
                if (item != null) {
                    trackEvent(item.trackPosition);
                    ProtocolData.ThirdPayInfo info = getSelectedPayInfo();

                    panelListener.onDailyBundleClick(v, item, info, shopData != null ? shopData.paySource : "");
                }SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        monthlyPager.setAdapter(dailyAdapter);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so
     * getSavedPayInfoCode sees the new code immediately.
     */
    private void savePayInfoCode(final int code) {
        context.getSharedPreferences(PAY_PREFERENCE_NAME, Context.MODE_PRIVATE)
                .edit().putInt(PAY_INFO_CODE_KEY, code).apply();
    }

    /**
     * Re-applies the current night-mode setting to the bonus adapter and rebuilds the more-charge
     * border. Its radius is 8 dp in the first two and last two of the eight corner values and zero
     * in the middle four.
     */
    private void updateBackground() {

        boolean isNight = ReadSettings.getInstance().isNightMode();

        dailyAdapter.setNightMode(isNight);

        final int radius = AppUtils.getFrameDpInt(8);

        ViewCompat.setBackground(moreChargeView, ReadDrawableFactory
                .createRoundedBorderDrawable(context, new float[]{radius, radius,
                        0, 0, 0, 0, radius, radius}));
    }

    private void trackEvent(String clickPosition) {
        // Analytics errors are swallowed so a click still reaches the listener.
        try {
            AnalyticsReporter.reportClickPosition(clickPosition);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Whether the charge panel has been inflated with data and is shown.
     */
    public boolean isPanelVisible() {
        return panelView != null && panelView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns false when the panel was never inflated; otherwise it hides the bonus area and
     * returns true.
     */
    public boolean hideMonthlyPanel() {
        if (panelView == null) {
            return false;
        }
        monthlyPanel.setVisibility(View.GONE);
        return true;
    }

    public void refreshLayout() {
        if (panelView == null) {
            return;
        }

        // panelView is created only inside setShopData with non-null data, which is stored in the
        // same call, so shopData is set here.
        payInfoAdapter.setDataArray(shopData.payInfoList);
        ProtocolData.ThirdPayInfo info = getSelectedPayInfo();
        if (info != null) {
            payInfoAdapter.setSelectedCode(info.code);
        }
        int width = panelView.getWidth();
        // Before the first layout the width is 0, so the screen width is used instead.
        if (width == 0) {
            width = CurlUtil.getScreenWidth();
        }

        // Padding is removed: a 1080 px width with 32 px of padding on each side leaves 1016 px
        // for the tabs.
        width = width - panelView.getPaddingLeft() - panelView.getPaddingRight();

        // onReady fires only when resizeToFit returns true.
        if (HGapItemDecorator.resizeToFit(tabsView, tabsDecorator, width)) {
            panelListener.onReady();
        }
    }

    public void setShopData(ProtocolData.Response_20002_NewShopScreen shopData) {
        // Null data hides an inflated panel and keeps the previous shopData.
        if (shopData == null) {
            if (panelView != null) {
                panelView.setVisibility(View.GONE);
            }
            return;
        }

        // The stub is inflated once; later calls reuse the panel and its adapters.
        if (panelView == null) {
            panelView = stub.inflate();
            bindViews(panelView);
        }

        this.shopData = shopData;
        panelView.setVisibility(View.VISIBLE);

        // Unfiltered items and bonuses are shown first. When payment methods exist, refreshCoins
        // replaces them with the lists for the selected method; otherwise the tab strip is hidden.
        coinAdapter.setDataArray(shopData.items);
        setChargeBonuses(shopData.chargeBonusList);

        boolean payInfoEnable = shopData.payInfoList != null
                && shopData.payInfoList.size() > 0;
        tabsView.setVisibility(payInfoEnable ? View.VISIBLE : View.GONE);
        if (payInfoEnable) {
            refreshCoins(getSelectedPayInfo(), shopData.items, shopData.chargeBonusList);
        }

        updateBackground();
    }

    /**
     * Restyles for night mode and refreshes the visible rows of every list without changing their
     * data. The pager's first child is refreshed only when it is a RecyclerView.
     */
    public void recycleViews() {
        if (panelView == null) {
            return;
        }

        updateBackground();

        RecyclerViewRefresher.refreshVisibleItems(coinBundlesView);
        RecyclerViewRefresher.refreshVisibleItems(tabsView);
        if (monthlyPager.getChildCount() > 0) {
            View v = monthlyPager.getChildAt(0);
            if (v instanceof RecyclerView) {
                RecyclerViewRefresher.refreshVisibleItems((RecyclerView) v);
            }
        }
    }
}
